// Stand-in for the maker's ACCS push-channel SDK: its logger (hands on to android.util.Log).
package com.taobao.accs.utl;

import android.util.Log;

public class ALog {
    private static volatile boolean useTlog;

    /**
     * Stored only; no method reads it, so output always goes to android.util.Log instead of TLog
     * when on.
     */
    public static void setUseTlog(boolean use) {
        useTlog = use;
    }

    public static boolean isUseTlog() {
        return useTlog;
    }

    public static void d(String tag, String msg, Object... kv) {
        Log.d(tag, msg + join(kv));
    }

    public static void i(String tag, String msg, Object... kv) {
        Log.i(tag, msg + join(kv));
    }

    public static void w(String tag, String msg, Object... kv) {
        Log.w(tag, msg + join(kv));
    }

    public static void e(String tag, String msg, Object... kv) {
        Log.e(tag, msg + join(kv));
    }

    public static void e(String tag, String msg, Throwable t, Object... kv) {
        Log.e(tag, msg + join(kv), t);
    }

    private static String join(Object[] kv) {
        if (kv == null || kv.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : kv) {
            sb.append(' ').append(o);
        }
        return sb.toString();
    }
}
