/*
 * Reads typed settings from a string map supplied at construction. Each value overload looks up
 * the key and parses the text into the type of its default. A missing key, or text that fails to
 * parse, yields the default, and parse failures are passed to Logger.printThrowable instead of
 * being thrown.
 */
package com.taobao.android.tbexecutor.common;

import com.taobao.android.tbexecutor.logger.Logger;

import java.util.Map;

public class Switcher {

    /**
     * The map is stored as passed in, not copied, and a null map makes every lookup throw.
     */
    public final Map<String, String> map;

    public Switcher(Map<String, String> data) {
        map = data;
    }

    /**
     * An empty string, or a decimal such as "1.5", fails Integer.parseInt, so this returns
     * defValue.
     */
    public int value(String key, int defValue) {
        String value = map.get(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                Logger.printThrowable(e);
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    public long value(String key, long defValue) {
        String value = map.get(key);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                Logger.printThrowable(e);
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    public double value(String key, double defValue) {
        String value = map.get(key);
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                Logger.printThrowable(e);
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    public float value(String key, float defValue) {
        String value = map.get(key);
        if (value != null) {
            try {
                return Float.parseFloat(value);
            } catch (Exception e) {
                Logger.printThrowable(e);
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    public String value(String key, String defValue) {
        String value = map.get(key);
        if (value != null) {
            return value;
        } else {
            return defValue;
        }
    }

    /**
     * Boolean.parseBoolean never throws. Any text other than "true" in any case gives false, so
     * "yes" returns false rather than defValue.
     */
    public boolean value(String key, boolean defValue) {
        String value = map.get(key);
        if (value != null) {
            try {
                return Boolean.parseBoolean(value);
            } catch (Exception e) {
                Logger.printThrowable(e);
                return defValue;
            }
        } else {
            return defValue;
        }
    }
}
