/*
 * Static logging helper that writes to the Android log under one fixed tag, with a switch that
 * silences the debug, info and warning calls and the throwable helpers. Error calls are written
 * whatever the switch says and also passed to TLog, and any failure from TLog is swallowed.
 */
package com.taobao.android.sopatch.logger;

import android.util.Log;

import com.taobao.tao.log.TLog;

public class Logger {
    public static final String TAG = "SoPatchLogger";

    /**
     * Shared mutable switch, true until setDebug changes it; each gated method reads it at call
     * time.
     */
    public static boolean isDebug = true;

    public static void d(String msg, Object... args) {
        if (isDebug) {
            Log.d(TAG, msg + ":" + format2String(args));
        }
    }

    /**
     * This method does not check isDebug, and the TLog copy carries only the formatted arguments,
     * not msg.
     */
    public static void e(String msg, Object... args) {
        String argsText = format2String(args);
        Log.e(TAG, msg + ":" + argsText);
        try {
            TLog.loge(TAG, argsText);
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Joins the non-null arguments, each prefixed by "->". Null entries are skipped and a null
     * array gives an empty string, so ("a", null, 3) becomes "->a->3".
     */
    public static String format2String(Object... args) {
        if (args != null) {
            StringBuilder sb = new StringBuilder();
            for (Object o : args) {
                if (o != null) {
                    sb.append("->").append(o.toString());
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    public static void i(String msg, Object... args) {
        if (isDebug) {
            Log.i(TAG, msg + ":" + format2String(args));
        }
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void printThrowable(Throwable t) {
        if (isDebug) {
            t.printStackTrace();
            if (t.getMessage() != null) {
                Log.e(TAG, t.getMessage());
            }
        }
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * With debug off this returns without throwing, so callers must not rely on it to stop
     * execution.
     */
    public static void throwException(Throwable t) {
        if (isDebug) {
            throw new RuntimeException(t);
        }
    }

    public static void w(String msg, Object... args) {
        if (isDebug) {
            Log.w(TAG, msg + ":" + format2String(args));
        }
    }
}
