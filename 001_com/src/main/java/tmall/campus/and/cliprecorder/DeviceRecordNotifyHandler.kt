/*
 * Routes device notifications by type code to UteClipManager's device record listeners and keeps
 * its shared recording flow in step. A start notification always sets the flow to true. It reaches
 * the listeners only when it is not a file-list query acknowledgement and no recording was already
 * under way; otherwise it just calibrates state and is reported. Finish clears the flow, while
 * pause and continue only fan out. Every listener call is wrapped in runCatching, so one throwing
 * listener does not stop the rest from being told.
 */
package tmall.campus.and.cliprecorder

import com.tmall.campus.logger.Logger
import com.yc.nadalsdk.bean.Notify

/**
 * 设备发起（键）录音会话回调。
 */
internal object DeviceRecordNotifyHandler : (Notify) -> Unit {
    override fun invoke(notify: Notify) {
        when (notify.type) {
            // 设备开始录音
            918 -> {
                val sessionId = UteClipManager.extractSessionId(notify.data)
                Logger.d("UteWatchManager", "device record START payload=${notify.data?.javaClass?.simpleName} sessionId=$sessionId")
                val isFileListQueryAck = UteClipManager.isFileListQueryAck
                // This must be read before the next line sets the flow. Read afterwards, it would
                // always be true, and every start would be treated as state only.
                val wasRecording = UteClipManager._deviceRecordingFlow.value
                UteClipManager._deviceRecordingFlow.value = true
                if (isFileListQueryAck || wasRecording) {
                    Logger.i(
                        "UteWatchManager",
                        "device record START treated as state only: queryAck=$isFileListQueryAck wasRecording=$wasRecording",
                    )
                    ClipLogger.report(
                        "record", "设备键-开始仅校准状态",
                        "queryAck=$isFileListQueryAck",
                        "wasRecording=$wasRecording",
                    )
                    return
                }
                ClipLogger.report("record", "设备键-设备发起开始录音", "sessionId=${sessionId ?: ""}")
                // sessionId may be null, and listeners receive it exactly as extracted.
                for (listener in UteClipManager.deviceRecordListeners) {
                    runCatching { listener.onStart(sessionId) }
                }
            }
            // 设备暂停录音
            924 -> {
                for (listener in UteClipManager.deviceRecordListeners) {
                    runCatching { listener.onPause() }
                }
            }
            // 设备继续录音
            925 -> {
                for (listener in UteClipManager.deviceRecordListeners) {
                    runCatching { listener.onContinue() }
                }
            }
            // 设备结束录音
            917 -> {
                UteClipManager._deviceRecordingFlow.value = false
                for (listener in UteClipManager.deviceRecordListeners) {
                    runCatching { listener.onFinish() }
                }
            }
        }
    }
}
