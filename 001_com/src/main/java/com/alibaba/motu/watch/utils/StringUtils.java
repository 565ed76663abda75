/*
 * Computes the polynomial hash that String.hashCode defines, multiplying by 31 per character and
 * letting int overflow wrap.
 */
package com.alibaba.motu.watch.utils;

public class StringUtils {

    public static int hashCode(String string) {
        int h = 0;
        // An empty string yields 0; a null argument throws NullPointerException.
        if (string.length() > 0) {
            char val[] = string.toCharArray();
            for (int i = 0; i < val.length; i++) {
                h = 31 * h + val[i];
            }
        }
        return h;
    }
}
