/*
 * Returns null without querying when UteClipManager reports no connection; otherwise passes
 * through getDeviceRecording's result.
 */
package tmall.campus.and.cliprecorder

import com.tmall.campus.logger.Logger

/**
 * 查询设备是否正在设备发起录音会话。
 */
suspend fun queryDeviceRecording(): Boolean? {
    if (!UteClipManager.isConnected) {
        Logger.w("UteWatchManager", "queryDeviceRecording skipped: not connected")
        return null
    }
    return UteClipManager.getDeviceRecording()
}
