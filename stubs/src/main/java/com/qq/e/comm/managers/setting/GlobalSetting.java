// Stand-in for the Tencent GDT (YLH) ad SDK: its global switches, kept in memory.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public class GlobalSetting {
    private static final Map<String, Boolean> convOptimizeInfo = new HashMap<>();
    private static boolean collectAppInstallStatus = true;

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        if (info != null) convOptimizeInfo.putAll(info);
    }

    public static Map<String, Boolean> getConvOptimizeInfo() { return convOptimizeInfo; }

    public static void setEnableCollectAppInstallStatus(boolean enable) { collectAppInstallStatus = enable; }

    public static boolean isEnableCollectAppInstallStatus() { return collectAppInstallStatus; }
}
