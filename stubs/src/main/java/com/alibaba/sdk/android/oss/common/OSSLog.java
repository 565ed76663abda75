// Stand-in for the object-store (OSS) Android SDK: called members only. Uploads are copied into a
// local folder, <oss.store.dir>/<bucket>/<objectKey> (setting oss.store.dir, default ../stubs/data/oss).
package com.alibaba.sdk.android.oss.common;

public class OSSLog {
    private static volatile boolean enabled;

    public static void enableLog() { enabled = true; }

    public static void disableLog() { enabled = false; }

    public static boolean isEnableLog() { return enabled; }

    public static void logDebug(String msg) {
        if (enabled) android.util.Log.d("OSS", msg);
    }
}
