// Stand-in for the DinamicX card renderer: process-wide start of the engine.
package com.taobao.android.dinamicx;

import android.content.Context;

public class AliDinamicX {
    private static volatile DXGlobalInitConfig config;
    private static volatile boolean debug;

    /**
     * The context is ignored, so this stub starts no engine and only keeps the built config.
     */
    public static void initV3(Context context, DXGlobalInitConfig.Builder builder, boolean isDebug) {
        config = builder == null ? null : builder.build();
        debug = isDebug;
    }

    public static DXGlobalInitConfig getConfig() {
        return config;
    }

    public static boolean isInited() {
        return config != null;
    }
}
