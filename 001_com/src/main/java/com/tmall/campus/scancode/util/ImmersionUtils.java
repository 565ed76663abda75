/*
 * Static helpers for immersive scan screens: one reads the system status bar height in pixels, the
 * other checks the running device against a fixed allow-list.
 */
package com.tmall.campus.scancode.util;

import android.content.Context;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public class ImmersionUtils {
    public static final String KEY_SUPPORT_IMMERSION = "scan_support_immersion";
    public static final String TAG = "ImmersionUtils";
    //支持沉浸式的机型，格式为 厂商/型号
    public static final Set<String> deviceSet = new HashSet<>();

    static {
        deviceSet.add("HUAWEI/CLT-TL01");
        deviceSet.add("HUAWEI/COL-AL10");
        deviceSet.add("Xiaomi/MI 8 SE");
        deviceSet.add("Xiaomi/MIX 2S");
        deviceSet.add("vivo/vivo NEX A");
        deviceSet.add("vivo/vivo Y83");
        deviceSet.add("HUAWEI/KNT-UL10");
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the height stays 0
        // instead of throwing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isSupportImmersion() {
        // Matching is exact and case-sensitive, so an entry such as "HUAWEI/COL-AL10" must equal
        // MANUFACTURER, a slash and MODEL verbatim.
        String deviceName = Build.MANUFACTURER + "/" + Build.MODEL;
        return deviceSet.contains(deviceName);
    }


}
