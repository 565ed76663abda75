package tmall.campus.and.cliprecorder.upload

/**
 * 流式上传端点。[pause]/[resume] 用于会话内暂停与恢复。
 */
interface VoiceStreamUploader {
    /** 开启会话。 */
    fun open()
    /** 送入一包 Opus 数据。 */
    fun send(opus: ByteArray)
    /** 暂停当前会话。 */
    fun pause()
    /** 恢复当前会话。 */
    fun resume()
    /** 结束会话并收尾。 */
    fun close(reason: CloseReason)
}
