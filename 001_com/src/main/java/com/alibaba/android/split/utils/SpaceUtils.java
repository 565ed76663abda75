/*
 * Computes free space on the data partition in megabytes.
 */
package com.alibaba.android.split.utils;

import android.os.Environment;
import android.os.StatFs;

public class SpaceUtils {

    /**
     * Divisor from bytes to MB; it is public and mutable.
     */
    public static long defSize = 1024*1024;
    /**
     * 获取可用空间大小
     */
    public static long getFreeSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Long division truncates: 1,572,864 free bytes gives 1.
        return availableBlocks * blockSize / defSize; //单位为MB

    }
}
