package com.app.pay.dialog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Replacement for the maker's activity tracker: counts started activities and keeps the resumed one. */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static int startedCount;
    private static Activity resumed;

    public static boolean isForeground() {
        return startedCount > 0;
    }

    public static Activity getResumedActivity() {
        return resumed;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
