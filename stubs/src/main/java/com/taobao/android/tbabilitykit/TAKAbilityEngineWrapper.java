// Stand-in for the AbilityKit engine wrapper: set-up of the AbilityKit engine and its bridges to the
// web container and Weex. No AbilityKit engine runs here, so both only note that they ran.
package com.taobao.android.tbabilitykit;

public class TAKAbilityEngineWrapper {
    private static volatile boolean inited;
    private static volatile boolean bridged;

    public static void init() {
        inited = true;
    }

    public static void registerWeexAndWindvane() {
        bridged = true;
    }

    public static boolean isInited() {
        return inited;
    }
}
