// Stand-in for the ZJ ad SDK: its Taku bridge helper: init, reading unit extras, the current activity and the network's name.
package com.zj.zjsdk.taku;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import com.zj.zjsdk.ZjSdk;
import java.lang.ref.WeakReference;
import java.util.Map;

public class ZJATHelper {
    private static Context appContext;
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static boolean tracking;

    public static void init(Context context) {
        if (context == null) return;
        if (context instanceof Activity) current = new WeakReference<>((Activity) context);
        appContext = context.getApplicationContext();
        if (!tracking && appContext instanceof Application) {
            tracking = true;
            ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity a, Bundle b) { current = new WeakReference<>(a); }
                public void onActivityStarted(Activity a) { }
                public void onActivityResumed(Activity a) { current = new WeakReference<>(a); }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                public void onActivityDestroyed(Activity a) { if (current.get() == a) current = new WeakReference<>(null); }
            });
        }
    }

    public static Context getContext() { return appContext; }

    /** The value of key from the first map holding it (as text), else def. */
    public static String getExtra(Map<String, Object> first, Map<String, Object> second, String key, String def) {
        Object v = first == null ? null : first.get(key);
        if (v == null && second != null) v = second.get(key);
        return v == null ? def : String.valueOf(v);
    }

    /** True until the ZJ SDK has started. */
    public static boolean isNotReady() { return !ZjSdk.isStarted(); }

    public static Activity getCurrentActivity(Context context) {
        if (context instanceof Activity) return (Activity) context;
        return current.get();
    }

    public static String getNetworkName() { return "ZJ"; }

    public static String getNetworkVersion() { return "placeholder"; }
}
