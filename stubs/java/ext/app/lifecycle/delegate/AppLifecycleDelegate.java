package ext.app.lifecycle.delegate;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Replacement for the maker's module start-up: forwards each Application callback to the module applications
 * registered in META-INF/services/android.app.Application, attaching their base context first.
 */
public final class AppLifecycleDelegate {

    private static final AppLifecycleDelegate INSTANCE = new AppLifecycleDelegate();

    private final List<Application> modules = new ArrayList<>();

    public static AppLifecycleDelegate getInstance() {
        return INSTANCE;
    }

    public List<Application> getModules() {
        return modules;
    }

    /** Loads the registered module applications and attaches base to each. */
    public void attachBaseContext(Context base) {
        modules.clear();
        try {
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            for (Application module : ServiceLoader.load(Application.class, AppLifecycleDelegate.class.getClassLoader())) {
                attach.invoke(module, base);
                modules.add(module);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void onCreate() {
        for (Application module : modules) {
            module.onCreate();
        }
    }

    public void onLowMemory() {
        for (Application module : modules) {
            module.onLowMemory();
        }
    }

    public void onTerminate() {
        for (Application module : modules) {
            module.onTerminate();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (Application module : modules) {
            module.onConfigurationChanged(newConfig);
        }
    }

    public void onTrimMemory(int level) {
        for (Application module : modules) {
            module.onTrimMemory(level);
        }
    }
}
