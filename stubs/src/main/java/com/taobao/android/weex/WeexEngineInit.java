// Stand-in for the Weex 2 page renderer: engine start. No script engine runs here: pages are shown in the web
// container instead (downgrade), so both steps only note that they ran. Before its first page the engine starts
// itself through the host app's auto-init class, which the app names in its manifest meta-data
// "com.taobao.android.weex.AUTO_INIT" (static initFramework, initUIKit and initUnicorn, each taking the Application).
package com.taobao.android.weex;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

public class WeexEngineInit {
    public static final String AUTO_INIT = "com.taobao.android.weex.AUTO_INIT";
    private static volatile boolean framework;
    private static volatile boolean unicorn;
    private static volatile boolean autoInitDone;

    public static void initWeexFramework(Application application) {
        framework = true;
    }

    public static void initUnicorn(Application application) {
        unicorn = true;
    }

    public static boolean isInited() {
        return framework;
    }

    /** Starts the engine once, as the SDK does before its first page: the app's auto-init steps in order. */
    public static synchronized void autoInit(Application application) {
        if (autoInitDone || application == null) {
            return;
        }
        autoInitDone = true;
        try {
            Bundle meta = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString(AUTO_INIT);
            if (name == null) {
                return;
            }
            Class<?> hook = Class.forName(name);
            for (String step : new String[]{"initFramework", "initUIKit", "initUnicorn"}) {
                Method m = hook.getMethod(step, Application.class);
                m.invoke(null, application);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            Log.w("WeexEngineInit", "auto init failed", e);
        }
    }
}
