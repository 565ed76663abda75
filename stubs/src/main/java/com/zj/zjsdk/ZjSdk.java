// Stand-in for the ZJ ad SDK: initialisation (kept in memory; start succeeds at once, no network).
package com.zj.zjsdk;

import android.content.Context;

public class ZjSdk {
    private static String currProcessName;
    private static Context appContext;
    private static ZJConfig config;
    private static boolean started;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(int code, String msg);
    }

    public static void setCurrProcessName(String name) { currProcessName = name; }

    public static void initWithoutStart(Context context, ZJConfig zjConfig) {
        appContext = context == null ? null : context.getApplicationContext();
        config = zjConfig;
    }

    public static void start(OnStartListener listener) {
        if (config == null) {
            if (listener != null) listener.onStartFailed(-1, "not initialised");
            return;
        }
        started = true;
        if (listener != null) listener.onStartSuccess();
    }

    public static boolean isStarted() { return started; }

    public static ZJConfig getConfig() { return config; }
}
