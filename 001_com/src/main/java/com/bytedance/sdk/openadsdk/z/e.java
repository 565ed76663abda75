/*
 * Tracks whether any of the app's activities is started, and which activity was resumed last, by
 * acting as an activity lifecycle listener. Start and stop callbacks change a counter and a shared
 * static flag. They also notify one optional listener on every start and on the stop that brings
 * the count to zero.
 */
package com.bytedance.sdk.openadsdk.z;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

class e implements Application.ActivityLifecycleCallbacks {

    // number of started activities
    private int c = 0;
    // true while no activity of the app is started
    private static volatile boolean e;
    private volatile WeakReference<Activity> z;
    private e_2 y;

    public e() {
    }

    public Boolean e() {
        return e;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the stop that brings the count to zero sets the flag and calls the listener's e().
        // For example, with two started activities, one stop leaves 1 and nothing fires.
        c--;
        if (c == 0) {
            e = true;
            e_2 listener = this.y;
            if (listener != null) {
                listener.e();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // This runs on every start, not only the first, so c() is also called when going from 1 to
        // 2 started activities.
        c++;
        e = false;
        e_2 listener = this.y;
        if (listener != null) {
            listener.c();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The activity is held weakly, so c() returns null before any resume or after the activity
        // has been collected.
        z = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    public interface e_2 {
        void c();

        void e();
    }

    public void e(e_2 listener) {
        this.y = listener;
    }

    public Activity c() {
        if (z == null) {
            return null;
        }
        return z.get();
    }

}
