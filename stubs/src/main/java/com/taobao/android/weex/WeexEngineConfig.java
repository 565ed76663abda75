// Stand-in for the Weex 2 page renderer: process-wide adapters of the engine.
package com.taobao.android.weex;

public class WeexEngineConfig {
    public static Object apmAdapter;
    public static Object exceptionAdapter;
    public static Class<?> navAdapter;
}
