// Stand-in for the Weex 2 framework: its log (to logcat, tag "MUS").
package com.taobao.android.weex_framework.util;

import android.util.Log;

public class MUSLog {
    public static boolean isOpen() {
        return Log.isLoggable("MUS", Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d("MUS", tag + " " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e("MUS", tag + " " + msg);
    }

    public static void e(String tag, Throwable e) {
        Log.e("MUS", String.valueOf(tag), e);
    }
}
