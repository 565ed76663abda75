// Stand-in for the Weex 2 page renderer: the registry of native modules and platform views by name.
package com.taobao.android.weex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeexEngine {
    private final Map<String, Class<?>> modules = new ConcurrentHashMap<>();
    private final Map<String, Class<?>> platformViews = new ConcurrentHashMap<>();

    public void registerModule(String name, Class<?> module) {
        modules.put(name, module);
    }

    public void registerPlatformView(String name, Class<?> view) {
        platformViews.put(name, view);
    }

    public Class<?> getModule(String name) {
        return modules.get(name);
    }

    public Class<?> getPlatformView(String name) {
        return platformViews.get(name);
    }
}
