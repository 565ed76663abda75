/*
 * Decodes a stream of fixed-size Opus frames into 16-bit little-endian mono PCM. start() creates
 * the decoder at the configured rate. write() decodes each whole frame and passes its PCM to onPcm
 * on the caller's thread. release() drops the decoder, so later writes are ignored until start()
 * runs again.
 */
package tmall.campus.and.cliprecorder.stream

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import io.github.jaredmdobson.concentus.OpusDecoder

/**
 * 流式 Opus 解码器，使用纯 Java Opus 库 concentus 在 JVM 上解码（单声道）。
 *
 * - 输入按 [frameBytes] 字节（默认 40）切帧逐帧解码
 * - 解码得到的 PCM 通过 [onPcm] 回调输出
 */
internal class OpusStreamDecoder(
    private val onPcm: (ByteArray) -> Unit
) {
    /**
     * The sample rate and frame size are read from config once, at construction.
     */
    private val sampleRate = ConfigUtils.readIntConfig(
        "clip_recorder_opus_sample_rate",
        16000
    )
    private val frameBytes = ConfigUtils.readIntConfig(
        "clip_recorder_opus_frame_bytes",
        40
    )

    // 单帧解码输出缓冲，最多 960 个采样
    private val pcmShortBuf = ShortArray(960)

    @Volatile
    private var decoder: OpusDecoder? = null

    fun start(): Boolean {
        if (decoder != null) return true
        // Returns false, and leaves decoder null, when decoder creation throws.
        return runCatching {
            decoder = OpusDecoder(sampleRate, 1)
            true
        }.getOrElse {
            Logger.e(TAG, "OpusDecoder init failed: ${it.message}")
            false
        }
    }

    fun write(opus: ByteArray) {
        val d = decoder ?: return
        var offset = 0
        // Bytes after the last whole frame are discarded, not carried into the next call.
        while (offset + frameBytes <= opus.size) {
            val n = runCatching {
                d.decode(opus, offset, frameBytes, pcmShortBuf, 0, pcmShortBuf.size, false)
            }.getOrElse {
                Logger.w(TAG, "decode error: ${it.message}")
                0
            }
            if (n > 0) {
                onPcm(shortsToLeBytes(pcmShortBuf, n))
            }
            offset += frameBytes
        }
    }

    /**
     * 把 short[] PCM 转成 little-endian int16 字节流。
     */
    private fun shortsToLeBytes(src: ShortArray, count: Int): ByteArray {
        // A new array is returned per frame; e.g. sample -2 becomes bytes 0xFE, 0xFF.
        val out = ByteArray(count * 2)
        for (i in 0 until count) {
            val v = src[i].toInt()
            out[i * 2] = (v and 0xff).toByte()
            out[i * 2 + 1] = ((v shr 8) and 0xff).toByte()
        }
        return out
    }

    fun release() {
        // 纯 Java 实现，GC 回收即可
        decoder = null
    }

    companion object {
        private const val TAG = "OpusStreamDecoder"
    }
}
