/*
 * Holds a process-wide recording flag, which Java reads as isRecording().
 */
package com.tmall.campus.utils

object GlobalRecordState {
    @Volatile
    @get:JvmName("isRecording")
    var recording = false
}
