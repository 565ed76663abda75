/*
 * Process-wide cache of typefaces by key, shared through a single static instance.
 */
package com.taobao.android.dinamicx.view.richtext;

import android.graphics.Typeface;

import java.util.concurrent.ConcurrentHashMap;

public class FontCache {
    public ConcurrentHashMap<String, Typeface> cache = new ConcurrentHashMap<>();
    public static FontCache INSTANCE = new FontCache();

    public static FontCache getInstance() {
        return INSTANCE;
    }

    /**
     * The first typeface stored for a key wins: putIfAbsent returns it instead of type. Null
     * arguments throw.
     */
    public Typeface getOrPut(String key, Typeface type) {
        Typeface saved = cache.putIfAbsent(key, type);
        if (saved == null) {
            return type;
        }
        return saved;
    }
}
