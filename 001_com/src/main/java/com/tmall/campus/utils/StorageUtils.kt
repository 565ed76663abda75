/*
 * Checks free space on the data partition and formats byte counts. Free space is
 * availableBlocksLong times blockSizeLong, and canSave adds a 1 MB margin to the requested size.
 */
package com.tmall.campus.utils

import android.os.Environment
import android.os.StatFs

object StorageUtils {
    fun getAvailableSpaceInBytes(): Long {
        val stat = StatFs(Environment.getDataDirectory().absolutePath)
        return stat.availableBlocksLong * stat.blockSizeLong
    }

    fun isAvailableSpaceGreaterThan(sizeInBytes: Long): Boolean {
        val availableSpace = getAvailableSpaceInBytes()
        return availableSpace > sizeInBytes
    }

    fun canSave(sizeInBytes: Long): Boolean {
        // 容错：1MB
        // Example: saving 10 MB requires more than 11 MB of free space.
        return isAvailableSpaceGreaterThan(sizeInBytes + MB)
    }

    /**
     * Picks the largest unit the value reaches and truncates by integer division: 1,572,864 bytes
     * gives "1MB", and 1023 gives "1023B".
     */
    fun formatByteSize(byteSize: Long): String {
        return when {
            byteSize >= GB -> "${byteSize / GB}GB"
            byteSize >= MB -> "${byteSize / MB}MB"
            byteSize >= KB -> "${byteSize / KB}KB"
            else -> "${byteSize}B"
        }
    }

    const val GB = 1024 * 1024 * 1024
    const val MB = 1024 * 1024
    const val KB = 1024
}
