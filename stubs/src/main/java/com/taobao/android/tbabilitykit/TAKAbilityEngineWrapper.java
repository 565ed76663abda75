// Stand-in for the AbilityKit engine wrapper: set-up of the AbilityKit engine and its bridges to the
// web container and Weex. No AbilityKit engine runs here; the web bridge is the Mega plugin "WVMega"
// (com.alibaba.ability.hub.WVMegaPlugin, beside the ability hub in the app module), found by name.
package com.taobao.android.tbabilitykit;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVPluginManager;

public class TAKAbilityEngineWrapper {
    private static volatile boolean inited;
    private static volatile boolean bridged;

    public static void init() {
        inited = true;
    }

    @SuppressWarnings("unchecked")
    public static void registerWeexAndWindvane() {
        bridged = true;
        try {
            WVPluginManager.registerPlugin("WVMega", (Class<? extends WVApiPlugin>)
                    Class.forName("com.alibaba.ability.hub.WVMegaPlugin"));
        } catch (ClassNotFoundException e) {
            // no ability hub in this build: pages get no Mega bridge
        }
    }

    public static boolean isInited() {
        return inited;
    }
}
