/*
 * Scales text sizes for elder mode: when the elder interface set from within the package reports
 * elder mode, a size goes through either the strategy from the runtime context's engine config or
 * a global strategy, and comes back unchanged whenever a piece is missing.
 */
package com.taobao.android.dinamicx;

import com.taobao.android.dinamicx.config.DXConfigCenter;

import java.util.ArrayList;

/**
 * 管理老年化能力
 */
public class DXElderCenter {
    static IDXElderInterface elderInterface;
    static DXElderStrategy globalElderTextSizeStrategy;
    static ArrayList<String> whitelistUsers;

    public static boolean isElder() {
        // With no interface installed, elder mode counts as off, so both adjustedConvertTextSize
        // overloads return the size unchanged.
        if (elderInterface == null) {
            return false;
        }
        return elderInterface.isElder();
    }

    private static DXElderStrategy getDXElderTextSizeStrategy(DXEngineConfig config) {
        if (config == null) {
            return null;
        }


        return config.getDxElderStrategy();
    }

    /**
     * 转换文字大小
     */
    public static float adjustedConvertTextSize(DXRuntimeContext runtimeContext, float textSize) {
        if (isElder()) {
            return elderConvertTextSize(runtimeContext, textSize);
        } else {
            return textSize;
        }
    }

    public static float elderConvertTextSize(DXRuntimeContext runtimeContext, float textSize) {
        // Uses the per-engine strategy only and does not fall back to the global one, so a config
        // without a strategy keeps textSize as given.
        DXElderStrategy dxElderTextSizeStrategy = getDXElderTextSizeStrategy(runtimeContext.getConfig());
        if (dxElderTextSizeStrategy == null) {
            return textSize;
        }
        return dxElderTextSizeStrategy.convertTextSize(runtimeContext, textSize);
    }

    public static float adjustedConvertTextSize(float textSize) {
        if (isElder()) {
            return elderConvertTextSize(textSize);
        } else {
            return textSize;
        }
    }

    public static float elderConvertTextSize(float textSize) {
        // Counterpart for callers with no runtime context; a null global strategy leaves the size
        // untouched.
        if (globalElderTextSizeStrategy == null) {
            return textSize;
        }
        return globalElderTextSizeStrategy.convertTextSize(textSize);
    }

    /**
     * 判断用户是否在白名单中
     */
    public static boolean isInWhitelistUsers(String userId) {
        return DXConfigCenter.isInWhitelistUsers(userId);
    }
}
