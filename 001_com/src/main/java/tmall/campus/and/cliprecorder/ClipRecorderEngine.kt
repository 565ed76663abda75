/*
 * Drives one live recording session from a clip device to a streaming speech-recognition uploader,
 * holding the single active AudioStreamController and forwarding its events to one app listener.
 * start or startFromDevice checks the device connection and the push URL, sets state 1, takes the
 * channel from offline pulling through ClipSyncChannel, then builds an uploader and a controller
 * and starts it. The controller callback moves state to 2 when streaming begins and to 3 when it
 * ends, and clears the controller so a new session can start. Errors from prechecks, the
 * controller and the uploader all pass through notifyError, which logs before calling the
 * listener.
 */
package tmall.campus.and.cliprecorder

import com.tmall.campus.logger.Logger
import com.tmall.campus.route.ClipRecorderCapability
import tmall.campus.and.cliprecorder.bean.ClipAudioFormat
import tmall.campus.and.cliprecorder.stream.AudioStreamController
import tmall.campus.and.cliprecorder.upload.AsrStreamUploader
import tmall.campus.and.cliprecorder.upload.CloseReason
import tmall.campus.and.cliprecorder.upload.UploaderListener

/**
 * 设备录音引擎（单例，状态集中管理）
 *
 * 责任：
 *   - 设备连通性前置校验（未连接 → 错误码 1）
 *   - 通过 ClipSyncChannel 与离线拉取通道互斥
 *   - 透传 SessionEnd 给上层
 */
internal object ClipRecorderEngine {

    /**
     * Null when no session exists; it is set before the controller is started and cleared in
     * onStreamingStopped.
     */
    @Volatile private var controller: AudioStreamController? = null
    @Volatile private var listener: ClipRecorderCapability.ClipRecorderListener? = null
    /**
     * Holds the last value passed to updateState: 1 after prechecks pass, 2 once streaming starts
     * and 3 once it stops.
     */
    @Volatile private var state: Int = 0

    /**
     * 标记「停止由应用层触发」：用于区分应用层主动 stop()
     * 与 controller 自行停止。
     */
    @Volatile private var stopRequestedByApp: Boolean = false

    /**
     * False when there is no controller, so a session that has stopped no longer blocks start.
     */
    val isStreaming: Boolean
        get() = controller?.isStreaming == true

    /**
     * With no controller, zero bytes are passed to durationMsOf.
     */
    val recordedDurationMs: Long
        get() = ClipAudioFormat.DEFAULT.durationMsOf(controller?.syncedBytes ?: 0L)

    fun setListener(l: ClipRecorderCapability.ClipRecorderListener?) {
        this.listener = l
    }

    @Synchronized
    fun start(deviceAddress: String?, meetingJoinUrl: String) {
        // A start call while a session is streaming is silently ignored, with no error and no
        // state change.
        if (isStreaming) return
        // 连接状态 2 表示已连接
        if (UteClipManager.connectStateFlow.value != 2) {
            // Each precheck failure is logged under its own title and then notified with the same
            // code, so rawCode equals mappedCode. The connection check runs first, so a
            // disconnected device with an empty URL reports 1.
            reportPrecheckFailed(1, "设备未连接")
            notifyError(1, "device not connected")
            return
        }
        if (meetingJoinUrl.isEmpty()) {
            reportPrecheckFailed(4, "听悟推流地址为空")
            notifyError(4, "meetingJoinUrl empty")
            return
        }
        // State 1 is published before the channel is taken, so the listener hears it even before
        // the controller exists.
        updateState(1)

        ClipSyncChannel.acquireForRealtime()

        val uploader = AsrStreamUploader(meetingJoinUrl)
        uploader.listener = uploaderListener
        val newController = AudioStreamController(uploader, controllerCallback)
        // Assigned before the controller starts, so callbacks and later pause, resume or stop
        // calls find it in place.
        controller = newController
        // Reset for each session so that a stop from an earlier session does not hide the
        // self-ended warning for this one.
        stopRequestedByApp = false
        newController.start(deviceAddress)
    }

    /**
     * 从设备端会话开始录播
     */
    @Synchronized
    fun startFromDevice(sessionId: String?, meetingJoinUrl: String) {
        // Runs the same checks and setup as start; only the final call differs, passing the
        // device-side session id instead of a device address.
        if (isStreaming) return
        // 连接状态 2 表示已连接
        if (UteClipManager.connectStateFlow.value != 2) {
            reportPrecheckFailed(1, "设备未连接")
            notifyError(1, "device not connected")
            return
        }
        if (meetingJoinUrl.isEmpty()) {
            reportPrecheckFailed(4, "听悟推流地址为空")
            notifyError(4, "meetingJoinUrl empty")
            return
        }
        updateState(1)

        ClipSyncChannel.acquireForRealtime()

        val uploader = AsrStreamUploader(meetingJoinUrl)
        uploader.listener = uploaderListener
        val newController = AudioStreamController(uploader, controllerCallback)
        controller = newController
        stopRequestedByApp = false
        newController.startFromDevice(sessionId)
    }

    @Synchronized
    fun pause() {
        // Does nothing when no session exists; resume behaves the same way.
        controller?.pause()
    }

    @Synchronized
    fun resume() {
        controller?.resume()
    }

    @Synchronized
    fun stop() {
        // Set before stopping because onStreamingStopped reads it to treat the end as
        // app-requested. It stays true until the next start resets it.
        stopRequestedByApp = true
        controller?.stop()
    }

    private val controllerCallback = object : AudioStreamController.Callback {
        override fun onStreamingStarted() {
            ClipLogger.report(
                category = "record",
                title = "实时推流-状态变更",
                "state=STREAMING"
            )
            updateState(2)
        }

        override fun onStreamingStopped(result: ClipRecorderCapability.SessionEndResult) {
            ClipLogger.report(
                category = "record",
                title = "实时推流-状态变更",
                "state=STOPPED"
            )
            // Cleared first so isStreaming turns false and the next start can proceed.
            controller = null
            updateState(3)
            // 非应用层主动 stop() 时，说明是底层自行收尾，额外记一条告警
            if (!stopRequestedByApp) {
                ClipLogger.reportWarn(
                    category = "record",
                    title = "会话-底层自行收尾",
                    "endedBy=${result.endedBy}"
                )
            }
            ClipLogger.report(
                category = "record",
                title = "会话-收尾结局",
                "endedBy=${result.endedBy}",
                "syncedBytes=${result.syncedBytes}",
                "gapCount=${result.gapCount}",
                "isComplete=${result.isComplete}"
            )
            // The listener gets the full result only after the change to state 3 and both log
            // reports.
            listener?.onSessionEnded(result)
        }

        override fun onError(code: Int, message: String) {
            Logger.e("ClipRecorderEngine", "controller error: $code $message")
            // Controller codes 1 and 3 pass through unchanged. Any other code, such as 2, reaches
            // the app as 4, with the original kept as rawCode.
            notifyError(mapControllerError(code), message, rawCode = code)
        }
    }

    private val uploaderListener = object : UploaderListener {
        override fun onAsrText(text: String, isFinal: Boolean) {
            // Recognized text goes straight to the app listener, whether partial or final.
            listener?.onAsrText(text, isFinal)
        }

        override fun onError(code: Int, message: String) {
            // 推流层错误统一映射为 4，原始码随 rawCode 上报
            notifyError(4, message, rawCode = code)
        }

        override fun onClosed(reason: CloseReason) {
            // Closing the uploader only logs; it changes no state and does not notify the
            // listener.
            Logger.d("ClipRecorderEngine", "uploader closed: $reason")
        }
    }

    private fun updateState(newState: Int) {
        state = newState
        // With no listener, the state is still stored, but no one is notified.
        listener?.onStateChanged(newState)
    }

    /**
     * 统一错误汇聚：无论控制层 / 推流层何种来源，都先 report 日志再回调上层。
     *
     * @param code 映射后的对外错误码
     * @param message 错误描述
     * @param rawCode 底层原始码（缺省时与 code 相同，如前置校验失败）
     */
    private fun notifyError(code: Int, message: String, rawCode: Int = code) {
        ClipLogger.reportError(
            category = "record",
            title = "链路-错误汇聚",
            "rawCode=$rawCode",
            "mappedCode=$code",
            "message=$message"
        )
        listener?.onError(code, message)
    }

    /** 上报实时推流前置校验失败 */
    private fun reportPrecheckFailed(code: Int, reason: String) {
        ClipLogger.reportError(
            category = "record",
            title = "实时推流-前置校验失败",
            "code=$code",
            "reason=$reason"
        )
    }

    /** 把控制层错误码映射为对外错误码：1、3 原样保留，其余归为 4 */
    private fun mapControllerError(code: Int): Int = when (code) {
        1 -> 1
        3 -> 3
        else -> 4
    }
}
