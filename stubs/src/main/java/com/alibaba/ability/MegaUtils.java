// Stand-in for the Mega ability framework: helpers (app context, main thread, typed reads of params).
package com.alibaba.ability;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MegaUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile Context appContext;

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Runs on the main thread after delay ms; a negative delay runs at once when already there. */
    public static void runOnMain(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }
        if (delay < 0 && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.postDelayed(runnable, Math.max(delay, 0));
        }
    }

    public static String getStringValueOrDefault(Map<String, ?> map, String key, String def) {
        if (map == null) {
            return def;
        }
        Object v = map.get(key);
        return v == null ? def : v.toString();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMapValueOrDefault(Map<String, ?> map, String key) {
        if (map == null) {
            return null;
        }
        Object v = map.get(key);
        return v instanceof Map ? (Map<String, Object>) v : null;
    }

    public static Boolean getBooleanValueOrDefault(Map<String, ?> map, String key, Boolean def) {
        if (map == null || map.get(key) == null) {
            return def;
        }
        Object v = map.get(key);
        return v instanceof Boolean ? (Boolean) v : Boolean.valueOf(v.toString());
    }

    public static Integer getIntValueOrDefault(Map<String, ?> map, String key, Integer def) {
        if (map == null || map.get(key) == null) {
            return def;
        }
        Object v = map.get(key);
        try {
            return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
