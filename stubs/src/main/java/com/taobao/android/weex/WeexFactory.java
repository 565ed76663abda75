// Stand-in for the Weex 2 page renderer: the engine.
package com.taobao.android.weex;

public class WeexFactory {
    private static final WeexEngine ENGINE = new WeexEngine();

    public static WeexEngine engine() {
        return ENGINE;
    }
}
