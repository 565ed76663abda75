// Stand-in for the mtop SDK's server-side-rendering adapter: keeps the context it is started with.
package com.taobao.mtop;

import android.content.Context;

public final class SsrAdapter {
    private static volatile Context context;

    private SsrAdapter() {
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static boolean isInited() {
        return context != null;
    }
}
