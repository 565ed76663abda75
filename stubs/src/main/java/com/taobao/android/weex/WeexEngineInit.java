// Stand-in for the Weex 2 page renderer: engine start. No script engine runs here: pages are shown in the web
// container instead (downgrade), so both steps only note that they ran.
package com.taobao.android.weex;

import android.app.Application;

public class WeexEngineInit {
    private static volatile boolean framework;
    private static volatile boolean unicorn;

    public static void initWeexFramework(Application application) {
        framework = true;
    }

    public static void initUnicorn(Application application) {
        unicorn = true;
    }

    public static boolean isInited() {
        return framework;
    }
}
