// Stand-in for the Weex ability bundle: its set-up steps; nothing runs without the script engine.
package com.taobao.android.weex_ability;

import android.app.Application;

public class WeexAbilityInit {
    public static void setupWeexFrameworkConfig(Application application) {
    }

    public static void initWeexFramework(Application application) {
    }

    public static void setupUnicornConfig(Application application) {
    }

    public static void initUnicorn(Application application) {
    }
}
