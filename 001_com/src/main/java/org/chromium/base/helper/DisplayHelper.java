/*
 * Fills a DisplayMetrics with the display's real size through Display.getRealMetrics, found by
 * reflection, and falls back to Display.getMetrics when that method is absent or the SDK is below
 * 17.
 */
package org.chromium.base.helper;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.uc.core.rename.com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

public final class DisplayHelper {

    public static Class displayClass = Display.class;
    public static Method methodGetRealMetrics;

    static {
        try {
            Class[] params = new Class[] { DisplayMetrics.class };
            // A failed lookup leaves methodGetRealMetrics null, which sends every call to the
            // getMetrics fallback.
            methodGetRealMetrics = displayClass.getMethod("getRealMetrics", params);
        } catch (Throwable e) {
            // ignore
        }
    }

    public static void getRealMetrics(Display display, DisplayMetrics metrics) {
        if (methodGetRealMetrics != null) {
            // Refer to {@link android.os.Build.VERSION_CODES.JELLY_BEAN_MR1}
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    methodGetRealMetrics.invoke(display, metrics);
                } catch (Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // Returns even when invoke failed, so getMetrics is not tried as a second chance.
                return;
            }
        }

        display.getMetrics(metrics);
    }
}
