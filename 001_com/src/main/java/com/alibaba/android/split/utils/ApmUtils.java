/*
 * Reads launch flags and the process start time that ApmManager keeps in its app preferences, with
 * false as the default for an unset flag.
 */
package com.alibaba.android.split.utils;

import com.taobao.application.common.ApmManager;

public class ApmUtils {

    public static boolean isFullNewInstall() {
        return ApmManager.getAppPreferences().getBoolean("isFullNewInstall", false);
    }

    public static boolean isFirstLaunch() {
        return ApmManager.getAppPreferences().getBoolean("isFirstLaunch", false);
    }

    public static long getLaunchTimeDuration() {
        long startProcessTimeInMs = ApmManager.getAppPreferences().getLong("startProcessSystemTime", -1);
        // With no stored start time, the -1 default gives currentTimeMillis() + 1.
        return System.currentTimeMillis() - startProcessTimeInMs;
    }
}
