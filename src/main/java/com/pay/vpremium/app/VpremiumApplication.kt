/*
 * Application entry point that forwards every process-level lifecycle callback to the
 * AppLifecycleDelegate singleton, always after the framework's super call. Startup runs
 * attachBaseContext first. Then onCreate sets up CommonEnv and EnvInitializer, registers the
 * activity tracker, and only after that lets the delegate run its own onCreate.
 */
package com.pay.vpremium.app

import android.content.Context
import android.content.res.Configuration
import androidx.multidex.MultiDexApplication
import app.common.env.CommonEnv
import com.app.pay.dialog.ActivityLifecycleTracker
import app.env.init.EnvInitializer
import ext.app.lifecycle.delegate.AppLifecycleDelegate

class VpremiumApplication : MultiDexApplication() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        AppLifecycleDelegate.getInstance().attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        CommonEnv.init(this,true)
        EnvInitializer().init(this)
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        // Runs last so the delegate finds the environment and activity tracking already set up.
        AppLifecycleDelegate.getInstance().onCreate()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        AppLifecycleDelegate.getInstance().onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        AppLifecycleDelegate.getInstance().onTerminate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLifecycleDelegate.getInstance().onConfigurationChanged(newConfig)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AppLifecycleDelegate.getInstance().onTrimMemory(level)
    }

}
