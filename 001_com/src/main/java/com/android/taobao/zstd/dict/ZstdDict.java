/*
 * Static native lookups of zstd dictionary IDs from dictionary bytes, a compressed frame, or
 * native ddict and cdict handles.
 */
package com.android.taobao.zstd.dict;

public class ZstdDict {
    public static native long getDictIdFromDict(byte[] dict);

    public static native long getDictIdFromFrame(byte[] compressedData);

    public static native long getDDictIdFromDict(long ddict);

    public static native long getCDictIdFromDict(long cdict);
}
