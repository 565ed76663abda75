// Stand-in for the Phenix image library: its network loader set-up (kept only).
package com.taobao.phenix.compat;

import android.content.Context;

public class TBNetwork4Phenix {
    private static volatile boolean setup;
    private static volatile boolean newThread;

    public static void setupHttpLoader(Context context) {
        setup = true;
    }

    public static void setUseNewThread(boolean use) {
        newThread = use;
    }
}
