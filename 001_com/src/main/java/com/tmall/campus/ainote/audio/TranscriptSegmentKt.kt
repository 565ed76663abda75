/*
 * Formats elapsed milliseconds as hours, minutes and seconds, and fixes the JVM class name to
 * TranscriptSegmentKt.
 */
@file:JvmName("TranscriptSegmentKt")

package com.tmall.campus.ainote.audio

import java.util.Locale

/**
 * 将已录制毫秒转为 00:00:00 格式。
 */
fun formatTranscriptDuration(elapsedMs: Long): String {
    val safeElapsed = elapsedMs.coerceAtLeast(0L)
    // Integer division drops partial seconds, so 3,725,999 ms becomes 3725 s, which formats as
    // 01:02:05.
    val totalSeconds = (safeElapsed / 1000L).toInt()
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
}
