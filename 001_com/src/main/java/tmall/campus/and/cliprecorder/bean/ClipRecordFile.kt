/*
 * Describes one recorded file by its session id, size in bytes and integer type code.
 */
package tmall.campus.and.cliprecorder.bean

import androidx.annotation.Keep

@Keep
data class ClipRecordFile(
    val sessionId: String,
    val fileSize: Long,
    val fileType: Int,
)
