package tmall.campus.and.cliprecorder.bean

import androidx.annotation.Keep

/**
 * Audio the clip records: fixed-size Opus frames of [frameBytes] bytes, each [frameMs] long.
 */
@Keep
data class ClipAudioFormat(
    val sampleRate: Int,
    val channels: Int,
    val frameBytes: Int,
    val frameMs: Int,
) {
    /** Playing time of [bytes] bytes of frames. */
    fun durationMsOf(bytes: Long): Long =
        if (frameBytes <= 0) 0L else bytes / frameBytes * frameMs

    companion object {
        @JvmField
        val DEFAULT = ClipAudioFormat(sampleRate = 16000, channels = 1, frameBytes = 40, frameMs = 20)
    }
}
