// Stand-in for the UC web engine (U4 core): engine-wide switches.
package com.uc.webview.export.extension;

public class U4Engine {
    private static volatile boolean logEnabled;

    public static void enableLog(boolean enable, boolean toLogcat) {
        logEnabled = enable;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
