// Stand-in for the Taku (TopOn) mediation SDK: unit conversions adapters use.
package com.anythink.core.api;

import android.content.Context;

public class ATSDKUtils {
    public static int px2dip(Context context, float px) {
        float d = context.getResources().getDisplayMetrics().density;
        return (int) (px / d + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        float d = context.getResources().getDisplayMetrics().density;
        return (int) (dp * d + 0.5f);
    }
}
