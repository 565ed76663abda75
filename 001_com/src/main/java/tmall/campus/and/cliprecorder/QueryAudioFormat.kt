/*
 * Returns UteClipManager.getAudioFormat's result, null included, without first checking the
 * connection.
 */
package tmall.campus.and.cliprecorder

import tmall.campus.and.cliprecorder.bean.ClipAudioFormat

/**
 * 查询手表录音格式。
 */
suspend fun queryAudioFormat(): ClipAudioFormat? {
    return UteClipManager.getAudioFormat()
}
