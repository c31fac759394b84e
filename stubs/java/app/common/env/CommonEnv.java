package app.common.env;

import android.app.Application;
import android.content.Context;

/** Replacement for the maker's app environment: holds the application and the debug flag. */
public final class CommonEnv {

    private static Application application;
    private static boolean debug;

    private CommonEnv() {
    }

    public static void init(Application app, boolean isDebug) {
        application = app;
        debug = isDebug;
    }

    public static Context getContext() {
        return application;
    }

    public static boolean isDebug() {
        return debug;
    }
}
