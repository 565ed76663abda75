// Stand-in for the ZJ SDK's internal log helper: hands on to android.util.Log (tag "ZJSDK" unless given).
package com.zj.zjsdkplug.internal.util;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, Throwable t) {
        Log.w(tag, String.valueOf(t), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(Throwable t) {
        Log.e("ZJSDK", String.valueOf(t), t);
    }
}
