// Stand-in for the UBiX ("UMN") ad SDK: its small key-value cache (SharedPreferences "umn_cache").
package com.zaltelio.internal;

import android.content.Context;
import com.zaltelio.utils.BaseUtils;

public class CacheUtils {
    public static String getString(String key) {
        Context c = BaseUtils.getContext();
        return c == null ? "" : c.getSharedPreferences("umn_cache", Context.MODE_PRIVATE).getString(key, "");
    }
}
