// Stand-in for the FluidMarkdown (AFM) library: size parsing ("24px" design pixels to device pixels,
// at the 375-wide design scale of the library: 1px = 0.5dp).
package com.fluid.afm.utils;

import android.content.res.Resources;

public final class ParseUtil {
    private ParseUtil() {}

    public static int parseDp(String value) {
        if (value == null) return 0;
        String v = value.trim().toLowerCase();
        float n;
        try {
            n = Float.parseFloat(v.replaceAll("[a-z]+$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
        float dp = v.endsWith("dp") ? n : n / 2f;
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
