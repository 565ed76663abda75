// Stand-in for the ZJ SDK's internal string helper.
package com.zj.zjsdkplug.internal.util;

public class StringUtil {
    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Trimmed text; null for null. */
    public static String normalize(String s) {
        return s == null ? null : s.trim();
    }

    /** Non-empty and not a placeholder of zeros ("0", "00000000-0000-...") or "null"/"unknown". */
    public static boolean isValid(String s) {
        if (s == null) return false;
        String t = s.trim();
        if (t.isEmpty() || t.equalsIgnoreCase("null") || t.equalsIgnoreCase("unknown")) return false;
        return !t.replace("0", "").replace("-", "").isEmpty();
    }
}
