// Stand-in for the WindVane SDK: registry of JS-bridge plugins by name, and their method aliases.
package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.taobao.windvane.webview.IWVWebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVPluginManager {
    /** Plugin name to class; read by name (reflection) by the app, so the field keeps this name. */
    private static final ConcurrentHashMap<String, Class<?>> plugins = new ConcurrentHashMap<>();
    /** "aliasObject.aliasMethod" to {object, method}. */
    private static final Map<String, String[]> aliases = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> aliasObjects = new ConcurrentHashMap<>();

    static {
        plugins.put("WVStandardEventCenter", android.taobao.windvane.standardmodal.WVStandardEventCenter.class);
    }

    public static void registerPlugin(String name, Class<? extends WVApiPlugin> clazz) {
        if (name != null && clazz != null) {
            plugins.put(name, clazz);
        }
    }

    public static void registerPlugin(String name, Class<? extends WVApiPlugin> clazz, boolean global) {
        registerPlugin(name, clazz);
    }

    public static void unregisterPlugin(String name) {
        if (name != null) {
            plugins.remove(name);
        }
    }

    public static Class<?> getPluginClass(String name) {
        return name == null ? null : plugins.get(name);
    }

    public static void registerAlias(String aliasObject, String aliasMethod, String realObject, String realMethod) {
        aliases.put(aliasObject + "." + aliasMethod, new String[]{realObject, realMethod});
        aliasObjects.put(aliasObject, Boolean.TRUE);
    }

    /** The {object, method} a call names after aliases, or null when the call has no alias. */
    public static String[] getOriginalPlugin(String object, String method) {
        return aliases.get(object + "." + method);
    }

    public static boolean isAliasObject(String object) {
        return object != null && aliasObjects.containsKey(object);
    }

    /** A fresh instance of the named plugin, initialised for the web view; null if none is registered. */
    public static WVApiPlugin createPlugin(String name, Context context, IWVWebView webView) {
        Class<?> clazz = getPluginClass(name);
        if (clazz == null) {
            return null;
        }
        try {
            WVApiPlugin plugin = (WVApiPlugin) clazz.getDeclaredConstructor().newInstance();
            plugin.initialize(context, webView);
            return plugin;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
