// Stand-in for the UBiX ("UMN") ad SDK: the application context the SDK keeps.
package com.zaltelio.utils;

import android.content.Context;

public class BaseUtils {
    private static Context context;

    public static void setContext(Context c) {
        if (c != null) context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context getContext() { return context; }
}
