package lib.common.base.config;

import android.os.Handler;
import android.os.HandlerThread;

/** Replacement for the maker's config handler: one handler on its own "config" thread. */
public final class ConfigHandler {

    private static Handler handler;

    private ConfigHandler() {
    }

    public static synchronized Handler get() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("config");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
