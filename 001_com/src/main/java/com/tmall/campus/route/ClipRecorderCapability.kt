/*
 * Defines the cross-bundle contract for recording through a Clip device. A session starts either
 * from the app with a device address or from a device key press with a session ID. It then moves
 * through pause, resume and stop, while recordedDurationMs reports elapsed milliseconds. Progress
 * comes back through the single ClipRecorderListener installed by setListener, which receives
 * integer states, ASR text, errors and finally a SessionEndResult. UI that must follow
 * device-driven recording uses DeviceRecordListener instances added and removed through the
 * register and unregister pair.
 */
package com.tmall.campus.route

/**
 * Clip Recorder 跨 Sub-bundle 能力契约。
 *
 * 提供 Clip 设备录音功能的抽象接口，支持跨 bundle 调用。
 */
interface ClipRecorderCapability {

    // ========== 生命周期 ==========

    /**
     * 开始录音（带设备地址）
     *
     * @param deviceAddress 设备地址
     * @param meetingJoinUrl 会议加入链接
     */
    fun start(deviceAddress: String?, meetingJoinUrl: String)

    /**
     * 从设备按键触发开始录音
     *
     * @param sessionId 录音会话 ID
     * @param meetingJoinUrl 会议加入链接
     */
    fun startFromDevice(sessionId: String?, meetingJoinUrl: String)

    /**
     * 停止录音
     */
    fun stop()

    /**
     * 暂停录音
     */
    fun pause()

    /**
     * 继续录音
     */
    fun resume()

    /**
     * 根据 sessionId 删除设备上的录音文件
     *
     * @param sessionId 录音会话 ID
     * @return 是否删除成功
     */
    fun deleteDeviceRecordFile(sessionId: String): Boolean

    /**
     * 获取已录音时长
     *
     * @return 时长，单位毫秒
     */
    fun recordedDurationMs(): Long

    // ========== 监听器 ==========

    fun setListener(listener: ClipRecorderListener?)

    // ========== 设备录音 UI 同步 ==========

    /**
     * 注册设备录音监听（用于设备录音时 UI 同步）。
     */
    fun registerDeviceRecordListener(listener: DeviceRecordListener)

    /**
     * 注销设备录音监听
     */
    fun unregisterDeviceRecordListener(listener: DeviceRecordListener)

    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface DeviceRecordListener {
        /**
         * 设备录音开始
         * @param sessionId 录音会话 ID
         */
        fun onDeviceRecordStart(sessionId: String?) {}

        /**
         * 设备录音暂停
         */
        fun onDeviceRecordPause() {}

        /**
         * 设备录音继续（resume）
         */
        fun onDeviceRecordContinue() {}

        /**
         * 设备录音完成
         */
        fun onDeviceRecordFinish() {}
    }

    /**
     * 会话结束原因
     */
    enum class EndReason {
        APP,               // 在 App 内停止
        DEVICE_KEY,        // 设备按键停止
        DISCONNECT_TIMEOUT, // 链路断开超时
        LINK_END           // 链路结束
    }

    /**
     * 会话结束结果
     *
     * @property sessionId 会话 ID
     * @property endedBy 结束原因
     * @property syncedBytes 同步字节数
     * @property gapCount 断点数
     * @property isComplete 是否完整
     */
    data class SessionEndResult(
        val sessionId: String?,
        val endedBy: EndReason,
        val syncedBytes: Long,
        val gapCount: Int,
        val isComplete: Boolean,
    )

    /**
     * 录音监听器，状态以 Int 表示。
     */
    interface ClipRecorderListener {
        /**
         * The state is a raw Int, and this interface defines no set of valid values for it.
         */
        fun onStateChanged(state: Int)

        fun onAsrText(text: String, isFinal: Boolean)

        /**
         * Carries the end reason and the synced byte and gap counts, along with the isComplete
         * flag.
         */
        fun onSessionEnded(result: SessionEndResult)

        fun onError(code: Int, message: String)
    }
}
