// Stand-in for the analytics SDK's log helper: called members only, written from the callers; hands on to android.util.Log.
package com.alibaba.analytics.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void e(String tag, Object... msg) {
        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            for (Object o : msg) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(o);
            }
        }
        Log.e(tag, sb.toString());
    }
}
