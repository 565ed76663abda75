/*
 * Tells whether a session was recorded on the phone or on a device.
 */
package com.tmall.campus.ainote.audio

/** 录音来源 */
enum class RecordSource {
    PHONE,    // 手机端录音
    DEVICE,   // 设备端录音
}
