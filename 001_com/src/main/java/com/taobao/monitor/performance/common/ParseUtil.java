/*
 * Turns loosely typed values into strings, numbers and booleans, returning a caller-supplied
 * default instead of throwing. The numeric parsers first unbox a value that is already the target
 * type. Anything else becomes text through getSafeString or toString and is then parsed.
 */
package com.taobao.monitor.performance.common;

import android.text.TextUtils;

public class ParseUtil {

    /**
     * safe get string
     */
    public static String getSafeString(Object obj, String def) {
        if(obj instanceof String) {
            return (String)obj;
        }
        if(obj != null) {
            return obj.toString();
        }
        return def;
    }

    public static long parseLong(Object obj, long def) {
        // Only an exact Long is unboxed. An Integer 5 goes through its text "5" and parses to 5L.
        if(obj instanceof java.lang.Long) {
            return (long)obj;
        }
        try {
            String text = getSafeString(obj,null);
            if(!TextUtils.isEmpty(text)) {
                return Long.parseLong(text);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return def;
    }

    public static float parseFloat(Object obj, float def) {
        if(obj instanceof java.lang.Float) {
            return (float)obj;
        }
        try {
            String text = getSafeString(obj,null);
            if(!TextUtils.isEmpty(text)) {
                return Float.parseFloat(text);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return def;
    }

    public static int parseInt(Object obj, int def) {
        if(obj instanceof java.lang.Integer) {
            return (int)obj;
        }
        if(obj == null) {
            return def;
        }
        // Delegates to the String overload, so a Long 42 becomes "42" and parses to 42. A Long
        // beyond int range fails to parse and yields def.
        return parseInt(obj.toString(), def);
    }

    public static int parseInt(String text, int def) {
        try {
            if(!TextUtils.isEmpty(text)) {
                return Integer.parseInt(text);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return def;
    }

    public static boolean parseBoolean(Object obj, boolean def) {
        if(obj == null) {
            return def;
        }
        try {
            if (obj instanceof java.lang.Boolean) {
                return (boolean) obj;
            }
            if (obj instanceof String && !TextUtils.isEmpty((String) obj)) {
                // Gives true only for "true" in any letter case. Other non-empty text, such as
                // "yes", gives false rather than def.
                return Boolean.parseBoolean((String) obj);
            }
            String text = obj.toString();
            if(TextUtils.isEmpty(text)) {
                return def;
            }
            return Boolean.parseBoolean(text);
        }  catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

}
