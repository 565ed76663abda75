/*
 * Registers UmbrellaWeexModule with the Weex engine under the name "umbrella-weex" so Weex pages
 * can call it; any failure while registering is logged, not thrown.
 */
package com.alibaba.android.umbrella.weex;

import android.content.Context;

import com.taobao.tao.log.TLog;
import com.taobao.weex.WXSDKEngine;

/**
 * Umbrella的Weex适配类，负责注册Umbrella的Weex模块
 */
public final class UmbrellaWeexLauncher {
    public static final String KEY_MODULE_UMBRELLA_WEEX = "umbrella-weex";

    public UmbrellaWeexLauncher() {

    }

    public static void launchUmbrella(Context applicationContext) {
        try {
            WXSDKEngine.registerModule(KEY_MODULE_UMBRELLA_WEEX, UmbrellaWeexModule.class);
        } catch (Throwable tr) {
            TLog.loge("UmbrellaWeexLauncher", "launchUmbrella", tr);
        }

    }
}
