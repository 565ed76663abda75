// Stand-in for the UT device-id SDK's string helper (com.ta.utdid2.android.utils.StringUtils): the called member only.
package com.ta.utdid2.android.utils;

public class StringUtils {
    /** True when the text is null, empty or only whitespace. */
    public static boolean isBlank(String str) {
        if (str == null) return true;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) return false;
        }
        return true;
    }
}
