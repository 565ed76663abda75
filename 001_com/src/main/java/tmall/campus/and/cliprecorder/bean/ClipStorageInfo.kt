/*
 * Reports storage totals in bytes and the recording rate. hasFreeSpace is passed in, not computed
 * from freeBytes.
 */
package tmall.campus.and.cliprecorder.bean

import androidx.annotation.Keep

@Keep
data class ClipStorageInfo(
    val totalBytes: Long,       // 总容量（字节）
    val freeBytes: Long,        // 剩余容量（字节）
    val recBytesPerSec: Long,   // 录制带宽（字节/秒）
    val hasFreeSpace: Boolean,  // 是否有可用空间
)
