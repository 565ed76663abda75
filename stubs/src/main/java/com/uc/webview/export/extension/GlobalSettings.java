// Stand-in for the UC web engine (U4 core): global engine settings, kept by name.
package com.uc.webview.export.extension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalSettings {
    private static final Map<String, Object> values = new ConcurrentHashMap<>();

    public static void set(String key, boolean value) {
        values.put(key, value);
    }

    public static void set(String key, int value) {
        values.put(key, value);
    }

    public static void set(String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public static boolean getBoolValue(String key) {
        Object v = values.get(key);
        return v instanceof Boolean && (Boolean) v;
    }
}
