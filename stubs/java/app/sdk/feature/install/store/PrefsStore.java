package app.sdk.feature.install.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.ServiceLocator;
import app.install.config.InstallConfig;

/** Replacement for the install SDK's store: strings, longs and ints kept in SharedPreferences of the configured context. */
public final class PrefsStore {

    private PrefsStore() {
    }

    private static SharedPreferences prefs() {
        return ServiceLocator.get(InstallConfig.class).getContext()
                .getSharedPreferences("install_store", Context.MODE_PRIVATE);
    }

    public static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    public static long get(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static int get(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
