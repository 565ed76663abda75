// Stand-in for the Motu crash reporter's adapter: remembers the name of the activity last resumed
// ("-" before any), from the application's activity lifecycle once watch() is called.
package com.alibaba.motu.crashreportadapterLoader.activityMonitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ActivityNameManager {
    private static final ActivityNameManager INSTANCE = new ActivityNameManager();
    private volatile String lastActivity = "-";
    private volatile boolean watching;

    public static ActivityNameManager getInstance() {
        return INSTANCE;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public synchronized void watch(Context context) {
        if (watching || context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        watching = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { lastActivity = activity.getClass().getName(); }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }
}
