// Stand-in for the AbilityKit engine wrapper: set-up of the AbilityKit engine and its bridges to the
// web container and Weex. No AbilityKit engine runs here; the web bridge is the Mega plugin "WVMega"
// (com.alibaba.ability.hub.WVMegaPlugin, beside the ability hub in the app module), found by name.
// init() registers the TB AbilityKit abilities of DinamicX event chains with the AbilityKit engine stand-in.
package com.taobao.android.tbabilitykit;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVPluginManager;

public class TAKAbilityEngineWrapper {
    private static volatile boolean inited;
    private static volatile boolean bridged;

    public static void init() {
        inited = true;
        // the TB abilities of DinamicX event chains, by their keys (classes found by name: they may be absent)
        registerByName("6003934660255001687", "com.taobao.android.tbabilitykit.dx.tabheader.TabHeaderResetFirstInitMapAbility$Builder");
        registerByName("-104423197900159250", "com.taobao.android.tbabilitykit.dx.viewpager.DXViewPagerResetFirstInitMapAbility$Builder");
    }

    private static void registerByName(String key, String builderClass) {
        try {
            com.taobao.android.abilitykit.AKAbilityEngine.registerGlobalAbility(key, (com.taobao.android.abilitykit.AKIBuilderAbility)
                    Class.forName(builderClass).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            // not in this build: the event chain answers "not found"
        }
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
