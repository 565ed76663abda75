/*
 * Routes integer-keyed settings reads and writes through one SettingsStore held in an
 * AtomicReference. Class init takes the store from SettingsStoreFactory, or a DefaultSettingsStore
 * when the factory gives null. Native code calls enableNativeProxy to swap in a
 * NativeSettingsStore and pushes the old store's getModified entries to native through
 * NativeSettingsBridge. Every getter and setter reads the reference at call time, so it follows
 * the switch. cacheSetting separately persists a value to shared preferences.
 */
package org.chromium.base.global_settings;

import com.uc.webview.base.Log;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.chromium.base.SharedPrefs;
import org.chromium.base.annotations.CalledByNativeUnchecked;
import org.chromium.base.metrics.ScopedTrace;

/** Native proxy on Java
 */
public class GlobalSettingsImpl {
    public static final int DEFAULT_MODE = 0;
    /**
     * Starts as the Java-side store and is replaced at most once by a NativeSettingsStore, through
     * compareAndSet in enableNativeProxy.
     */
    public static final AtomicReference currentSettings;
    static {
        SettingsStore defaultSettings;
        try (ScopedTrace trace =
                        ScopedTrace.scoped("GlobalSettingsImpl.create")) {
            SettingsStore thridpartySettings = SettingsStoreFactory.create();
            defaultSettings = (thridpartySettings != null
                    ? thridpartySettings
                    : new DefaultSettingsStore());
        }

        currentSettings = new AtomicReference(defaultSettings);
    }

    @CalledByNativeUnchecked
    public static void cacheSetting(final int settingName, final String value) {
        // The key is "gs-" followed by the name at index settingName in SettingNames.NAMES, stored
        // in the "u4sdk_sp" preferences; an index outside that array throws
        // ArrayIndexOutOfBoundsException.
        SharedPrefs.putString(
                "u4sdk_sp",
                new StringBuilder("gs-").append(SettingNames.NAMES[settingName]).toString(),
                value);
    }

    @CalledByNativeUnchecked
    public static void enableNativeProxy() {
        SettingsStore oldSettings = (SettingsStore) currentSettings.get();
        // Makes repeated calls no-ops once the native store is installed.
        if (oldSettings instanceof NativeSettingsStore) {
            // already switched;
            return;
        }
        // Only the caller whose compareAndSet wins copies the old entries; a caller that loses the
        // race returns without copying, so entries are pushed to native once.
        if (!currentSettings.compareAndSet(
                oldSettings, new NativeSettingsStore(0))) {
            return;
        }
        // copy the settings modified so far to native
        Map modified = oldSettings.getModified();
        Log.d("GlobalSettingsImpl", "switch to native");

        // A null or empty map means nothing to sync, and the bridge is not called.
        if (modified != null && !modified.isEmpty()) {
            int size = modified.size();
            int[] names = new int[size];
            String[] values = new String[size];
            int ix = 0;
            for (Object o : modified.entrySet()) {
                Map.Entry item = (Map.Entry) o;
                // Keys must be Integer and values String, or the casts throw ClassCastException;
                // ix ends equal to size and is passed as the count.
                names[ix] = (Integer) item.getKey();
                values[ix++] = (String) item.getValue();
            }
            NativeSettingsBridge.getInstance().syncSettings(names, values, ix);
        }
    }

    public static boolean getBoolean(int name) {
        SettingsStore currentGw = (SettingsStore) currentSettings.get();
        // Boolean.valueOf gives false for null or any text other than "true" ignoring case, while
        // the Float and Integer getters below throw on null or non-numeric text.
        return Boolean.valueOf(currentGw.get(name));
    }

    public static float getFloat(int name) {
        SettingsStore currentGw = (SettingsStore) currentSettings.get();
        return Float.valueOf(currentGw.get(name));
    }

    public static int getInt(int name) {
        SettingsStore currentGw = (SettingsStore) currentSettings.get();
        return Integer.valueOf(currentGw.get(name));
    }

    public static String getString(int name) {
        SettingsStore currentGw = (SettingsStore) currentSettings.get();
        return (String) currentGw.get(name);
    }

    public static String getValue(int name) {
        SettingsStore currentGw = (SettingsStore) currentSettings.get();
        return (String) currentGw.get(name);
    }

    public static boolean isAccessible2(int name, String valueIntStr) {
        SettingsStore currentGw = (SettingsStore) currentSettings.get();
        return currentGw.isAccessible(name, valueIntStr);
    }

    public static boolean disable() {
        SettingsStore currentGw = (SettingsStore) currentSettings.get();
        // Always writes "false" under setting 9; the caller cannot choose the name.
        return currentGw.set(9, Boolean.toString(false));
    }

    public static boolean setInt(int value) {
        SettingsStore currentGw = (SettingsStore) currentSettings.get();
        // Stores the value under the fixed setting 98, not a caller-chosen name.
        return currentGw.set(98, Integer.toString(value));
    }

    public static boolean setString(int name, String value) {
        SettingsStore currentGw = (SettingsStore) currentSettings.get();
        return currentGw.set(name, value);
    }
}
