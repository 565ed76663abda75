// Stand-in for the ZJ ad SDK's Taku bridge: remembers the application context.
package com.zj.zjsdk.taku;

import android.content.Context;

public class ZJATHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() { return appContext; }
}
