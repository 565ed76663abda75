/*
 * Writes fixed-size Opus frames into an Ogg file as they arrive. The constructor opens the file
 * and writes the two header pages. write() cuts incoming bytes into whole frames and carries any
 * partial frame in residual. appendFrame() packs frames into pageBody and segmentTable.
 * flushPage() advances the granule position, and writePage() emits the header, segment table, CRC
 * and body, then bumps sequence. Any I/O error sets failed, after which all output is skipped;
 * close() ends the stream with a final page.
 */
package tmall.campus.and.cliprecorder.stream

import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.IOUtils
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream

/**
 * 边录边写 OGG/Opus 流容器。
 *
 * 标准结构：
 * - 第 1 个 page：OpusHead identification header（首包 = `BOS` 标记）
 * - 第 2 个 page：OpusTags comment header
 * - 后续 page：音频数据，每个 page 累积若干个 Opus 包
 *
 * 输入是固定长度（frameBytes，默认 40）的原始 Opus 帧拼接而成的字节流，
 * 本类把跨块的残留拼齐成整帧，攒够一页后写入 ogg page。
 *
 * 关闭时多余残量（< frameBytes）会被舍弃。
 */
internal class OggOpusWriter(
    outputFile: File,
    sampleRate: Int,
    channels: Int,
    frameBytes: Int,
    frameMs: Int
) : Closeable {

    /**
     * Non-positive or out-of-range arguments fall back to defaults (16000 Hz, mono, 40-byte
     * frames, 20 ms), so buffer sizes and lacing values are never zero.
     */
    private val sampleRate = if (sampleRate <= 0) 16000 else sampleRate
    private val channels = if (channels in 1..255) channels else 1
    private val frameBytes = if (frameBytes <= 0) 40 else frameBytes
    private val frameMs = if (frameMs <= 0) 20 else frameMs
    /**
     * Lacing uses frameBytes/255 values of 255 plus one terminating value, e.g. 40 bytes gives 1
     * segment and 510 bytes gives 3 (255, 255, 0).
     */
    private val segmentsPerFrame = this.frameBytes / 255 + 1
    // 一页最多 255 段；按当前帧布局折算一页容纳的帧数。
    private val framesPerPage = (255 / segmentsPerFrame).coerceIn(1, 50)
    // Opus 的 granule 以 48kHz 计
    private val granulesPerFrame = this.frameMs * 48000L / 1000
    /**
     * The clock value is masked to 31 bits, so the stream serial is never negative.
     */
    private val serialNumber = (System.currentTimeMillis() and 0x7fffffffL).toInt()

    private var out: BufferedOutputStream? = null
    private var sequence = 0
    /**
     * Running sum of granules over all flushed pages; it is written as each page's granule
     * position.
     */
    private var granulePosition = 0L

    /**
     * Volatile so durationMs can be read from another thread; it counts every appended frame,
     * including frames still sitting in an unflushed page.
     */
    @Volatile
    private var totalFrames = 0L

    /**
     * Both buffers hold exactly framesPerPage frames; appendFrame flushes before they would
     * overflow.
     */
    private val pageBody = ByteArray(framesPerPage * this.frameBytes)
    private val segmentTable = ByteArray(framesPerPage * segmentsPerFrame)
    private var pageBodyLength = 0
    private var segmentCount = 0
    private var pageFrameCount = 0

    /**
     * Holds at most frameBytes-1 bytes of a frame split across write() calls.
     */
    private val residual = ByteArray(this.frameBytes)
    private var residualLength = 0

    @Volatile
    private var closed = false

    @Volatile
    private var failed = false

    val isFailed: Boolean
        get() = failed

    /**
     * E.g. 150 frames * 20 ms = 3000 ms.
     */
    val durationMs: Long
        get() = totalFrames * frameMs

    /**
     * When file creation or opening fails, out stays null and failed is set, so write() and
     * close() do nothing beyond logging. The header pages are written here, before any audio, so
     * they take sequence numbers 0 and 1.
     */
    init {
        val ok = FileUtils.create(outputFile)
        out = if (!ok) {
            Logger.e(TAG, "create file failed: ${outputFile.absolutePath}")
            null
        } else {
            runCatching { BufferedOutputStream(FileOutputStream(outputFile)) }
                .onFailure { Logger.e(TAG, "open output failed: ${it.message}") }
                .getOrNull()
        }
        if (out == null) {
            failed = true
        } else {
            writeIdHeaderPage()
            writeCommentHeaderPage()
        }
    }

    /**
     * 写入一块原始 Opus 数据：按 frameBytes 切成整帧，不足一帧的部分留到下次拼接。
     */
    @Synchronized
    fun write(rawOpusFrames: ByteArray) {
        if (failed || closed) return
        val total = rawOpusFrames.size
        var offset = 0

        // 1) 接上一次残留
        if (residualLength > 0) {
            // E.g. with 30 bytes left over and a 25-byte chunk, need is 10 and take is 10; the
            // completed frame is appended, and the remaining 15 bytes become the new residual.
            val need = frameBytes - residualLength
            val take = if (total < need) total else need
            System.arraycopy(rawOpusFrames, 0, residual, residualLength, take)
            residualLength += take
            offset = take
            if (residualLength < frameBytes) {
                // 还没拼齐，等下一次。
                return
            }
            appendFrame(residual, 0)
            residualLength = 0
        }

        // 2) 按整帧切
        while (offset + frameBytes <= total) {
            appendFrame(rawOpusFrames, offset)
            offset += frameBytes
        }

        // 3) 残留保存
        val tail = total - offset
        if (tail > 0) {
            System.arraycopy(rawOpusFrames, offset, residual, 0, tail)
            residualLength = tail
        }
    }

    @Synchronized
    override fun close() {
        // Idempotent, and closed also makes later write() calls return at once.
        if (closed) return
        closed = true
        if (residualLength > 0) {
            Logger.w(TAG, "drop tail ${residualLength} bytes, less than frameBytes=$frameBytes")
            residualLength = 0
        }
        // Emits a page flagged 4 (end of stream) even when no frames are pending, unless the
        // writer has already failed.
        flushPage(isLast = true)
        val stream = out
        out = null
        // A flush error is only logged; the stream is still closed.
        runCatching { stream?.flush() }.onFailure { Logger.e(TAG, "flush failed: ${it.message}") }
        IOUtils.closeQuiet(stream)
        Logger.d(TAG, "closed, frames=$totalFrames, durationMs=$durationMs, pages=$sequence, failed=$failed")
    }

    private fun appendFrame(source: ByteArray, srcOffset: Int) {
        // A full page is flushed only when the next frame arrives, so the last data page stays
        // buffered until close() and can carry the end flag.
        if (pageFrameCount >= framesPerPage) {
            flushPage(isLast = false)
            if (failed) return
        }
        System.arraycopy(source, srcOffset, pageBody, pageBodyLength, frameBytes)
        pageBodyLength += frameBytes
        var lacing = frameBytes
        // Each 255 taken off adds one segment entry; the remainder (possibly 0) ends the packet.
        while (lacing >= 255) {
            segmentTable[segmentCount++] = 255.toByte()
            lacing -= 255
        }
        segmentTable[segmentCount++] = lacing.toByte()
        pageFrameCount++
        totalFrames++
    }

    private fun flushPage(isLast: Boolean) {
        if (failed) return
        // Empty pages are skipped, except the final one written by close().
        if (pageFrameCount == 0 && !isLast) return
        // The granule is advanced before writing, so the page records the position at its end;
        // e.g. a full default page adds 50 * 960 = 48000.
        granulePosition += pageFrameCount * granulesPerFrame
        writePage(
            headerFlag = if (isLast) 4 else 0,
            granule = granulePosition,
            segments = segmentTable,
            segmentsCount = segmentCount,
            body = pageBody,
            bodySize = pageBodyLength
        )
        pageBodyLength = 0
        segmentCount = 0
        pageFrameCount = 0
    }

    /**
     * The payload holds version 1, the channel count, zero pre-skip, the input sample rate, zero
     * output gain and mapping family 0. Flag 2 marks it as the first page.
     */
    private fun writeIdHeaderPage() {
        val payload = ByteArray(19)
        putAscii(payload, 0, "OpusHead")
        payload[8] = 1
        payload[9] = channels.toByte()
        putShortLe(payload, 10, 0)
        putIntLe(payload, 12, sampleRate)
        putShortLe(payload, 16, 0)
        payload[18] = 0
        writeSinglePacketPage(2, 0L, payload)
    }

    /**
     * The payload holds the vendor length, the vendor bytes and a user-comment count of zero.
     */
    private fun writeCommentHeaderPage() {
        val vendor = "ExampleVendor".toByteArray()
        val payload = ByteArray(8 + 4 + vendor.size + 4)
        putAscii(payload, 0, "OpusTags")
        putIntLe(payload, 8, vendor.size)
        System.arraycopy(vendor, 0, payload, 12, vendor.size)
        putIntLe(payload, 12 + vendor.size, 0)
        writeSinglePacketPage(0, 0L, payload)
    }

    private fun writeSinglePacketPage(headerFlag: Int, granule: Long, payload: ByteArray) {
        // A 19-byte payload gives the single lacing value 19; a 255-byte payload gives 255 then 0.
        val segmentsCount = payload.size / 255 + 1
        val segments = ByteArray(segmentsCount)
        for (i in 0 until segmentsCount - 1) segments[i] = 255.toByte()
        segments[segmentsCount - 1] = (payload.size % 255).toByte()
        writePage(headerFlag, granule, segments, segmentsCount, payload, payload.size)
    }

    private fun writePage(
        headerFlag: Int,
        granule: Long,
        segments: ByteArray,
        segmentsCount: Int,
        body: ByteArray,
        bodySize: Int
    ) {
        // When out is null (after close or failed init), nothing is written and sequence is not
        // advanced.
        val writer = out ?: return
        val pageSize = 27 + segmentsCount
        val page = ByteArray(pageSize)
        putAscii(page, 0, "OggS")
        page[4] = 0
        page[5] = headerFlag.toByte()
        putLongLe(page, 6, granule)
        putIntLe(page, 14, serialNumber)
        putIntLe(page, 18, sequence)
        page[26] = segmentsCount.toByte()
        System.arraycopy(segments, 0, page, 27, segmentsCount)
        // The CRC covers the header while bytes 22..25 are still zero from allocation and is only
        // then stored there. Storing it first would corrupt the checksum.
        val crc = updateCrc(updateCrc(0, page, pageSize), body, bodySize)
        putIntLe(page, 22, crc)
        val ok = runCatching {
            writer.write(page)
            writer.write(body, 0, bodySize)
        }
        ok.onFailure { Logger.e(TAG, "write page $sequence failed: ${it.message}") }
        // sequence advances only on a successful write; a failure sets failed and stops all later
        // pages.
        if (ok.isSuccess) sequence++ else failed = true
    }

    /**
     * Table-driven CRC, MSB first, with no reflection and no final xor. The caller chains it over
     * the header and then the body.
     */
    private fun updateCrc(initial: Int, data: ByteArray, length: Int): Int {
        var crc = initial
        for (i in 0 until length) {
            crc = (crc shl 8) xor CRC_TABLE[(crc ushr 24) xor (data[i].toInt() and 0xff)]
        }
        return crc
    }

    private fun putAscii(target: ByteArray, offset: Int, value: String) {
        for (i in value.indices) target[offset + i] = value[i].code.toByte()
    }

    private fun putShortLe(target: ByteArray, offset: Int, value: Int) {
        target[offset] = (value and 0xff).toByte()
        target[offset + 1] = ((value ushr 8) and 0xff).toByte()
    }

    private fun putIntLe(target: ByteArray, offset: Int, value: Int) {
        target[offset] = (value and 0xff).toByte()
        target[offset + 1] = ((value ushr 8) and 0xff).toByte()
        target[offset + 2] = ((value ushr 16) and 0xff).toByte()
        target[offset + 3] = ((value ushr 24) and 0xff).toByte()
    }

    private fun putLongLe(target: ByteArray, offset: Int, value: Long) {
        for (i in 0 until 8) {
            target[offset + i] = ((value ushr (i * 8)) and 0xffL).toByte()
        }
    }

    companion object {
        private const val TAG = "OggOpusWriter"

        /**
         * Each entry is the byte value shifted to the top and run through eight shift steps,
         * xoring poly whenever the high bit (r < 0) was set.
         */
        private val CRC_TABLE: IntArray = IntArray(256).also { table ->
            val poly = 0x04c11db7
            for (i in 0 until 256) {
                var r = i shl 24
                for (j in 0 until 8) {
                    r = if (r < 0) (r shl 1) xor poly else (r shl 1)
                }
                table[i] = r
            }
        }
    }
}
