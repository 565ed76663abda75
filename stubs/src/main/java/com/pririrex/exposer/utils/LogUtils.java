// Stand-in for the ad exposure-monitor SDK (pririrex exposer): its debug-log switch.
package com.pririrex.exposer.utils;

public class LogUtils {
    private static boolean debug;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static boolean isDebugMode() {
        return debug;
    }
}
