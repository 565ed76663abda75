// Stand-in for the Weex 2 framework: its environment settings by group and key ("system":
// "userAgent"); unknown ones are null.
package com.taobao.android.weex_framework;

import android.os.Build;

public class MUSEnvironment {
    public static String getConfig(String group, String key) {
        if ("system".equals(group) && "userAgent".equals(key)) {
            return "Weex/2.0 (Android " + Build.VERSION.RELEASE + ")";
        }
        return null;
    }
}
