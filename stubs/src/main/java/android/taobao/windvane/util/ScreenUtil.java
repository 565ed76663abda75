// Stand-in for the WindVane SDK: screen size and unit helpers.
package android.taobao.windvane.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int px2dip(Context context, float px) {
        float density = (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        float density = (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
