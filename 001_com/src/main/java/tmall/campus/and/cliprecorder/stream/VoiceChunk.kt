package tmall.campus.and.cliprecorder.stream

/**
 * 暂存待解码的语音块，包含序号/位置与 Opus 字节数组。
 */
internal class VoiceChunk(
    val seq: Int,
    val position: Long,
    val opus: ByteArray
)
