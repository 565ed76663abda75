// Stand-in for the TLog SDK: module/tag logging handed on to android.util.Log (tag "module.tag").
package com.taobao.tao.log;

import android.util.Log;

/**
 * Every call goes straight to android.util.Log, with no filtering by the level set in
 * TLogInitializer and no log file, unlike the TLog SDK, which keeps its own log files.
 */
public class TLog {
    private static String tag(String module, String tag) {
        return module == null ? String.valueOf(tag) : module + "." + tag;
    }

    public static void logv(String module, String tag, String msg) { Log.v(tag(module, tag), String.valueOf(msg)); }
    public static void logd(String module, String tag, String msg) { Log.d(tag(module, tag), String.valueOf(msg)); }
    public static void logi(String module, String tag, String msg) { Log.i(tag(module, tag), String.valueOf(msg)); }
    public static void logw(String module, String tag, String msg) { Log.w(tag(module, tag), String.valueOf(msg)); }
    public static void loge(String module, String tag, String msg) { Log.e(tag(module, tag), String.valueOf(msg)); }

    public static void logv(String tag, String msg) { Log.v(String.valueOf(tag), String.valueOf(msg)); }
    public static void logd(String tag, String msg) { Log.d(String.valueOf(tag), String.valueOf(msg)); }
    public static void logi(String tag, String msg) { Log.i(String.valueOf(tag), String.valueOf(msg)); }
    public static void logw(String tag, String msg) { Log.w(String.valueOf(tag), String.valueOf(msg)); }
    public static void loge(String tag, String msg) { Log.e(String.valueOf(tag), String.valueOf(msg)); }

    public static void loge(String module, String tag, Throwable tr) { Log.e(tag(module, tag), "", tr); }

    public static void loge(String module, String tag, String msg, Throwable tr) { Log.e(tag(module, tag), String.valueOf(msg), tr); }
}
