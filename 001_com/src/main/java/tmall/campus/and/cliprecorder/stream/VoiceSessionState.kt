/*
 * Holds one voice session's position, sequence and statistics, readable across threads. Counters
 * use atomics so concurrent increments are not lost, and the other fields are volatile for
 * visibility. reset() returns everything to its initial values between sessions.
 */
package tmall.campus.and.cliprecorder.stream

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * 每个语音会话的可变状态聚合。包含 session id/序号/位置、统计计数器与卡顿信息。
 */
internal class VoiceSessionState {
    /** 当前会话 id。 */
    @Volatile
    var sessionId: String? = null

    /** 当前会话的块序号。 */
    val seq: AtomicInteger = AtomicInteger(0)

    /** 当前位置。 */
    @Volatile
    var position: Long = 0L

    /** 上一块入队时的位置；=-1 表示尚无数据。 */
    @Volatile
    var lastEnqueuedPosition: Long = -1L

    // ---------- 统计计数器 ----------
    val totalBytes: AtomicLong = AtomicLong(0L)
    val droppedChunks: AtomicInteger = AtomicInteger(0)
    val staleChunks: AtomicInteger = AtomicInteger(0)
    val dupChunks: AtomicInteger = AtomicInteger(0)
    val gapCount: AtomicInteger = AtomicInteger(0)

    // ---------- 卡顿指标 ----------
    @Volatile
    var stallCount: Int = 0

    /**
     * These stall fields are plain volatile fields: reads see the latest write, but updates are
     * not atomic the way the counters above are.
     */
    @Volatile
    var stallTotalMs: Long = 0L

    @Volatile
    var stallMaxMs: Long = 0L

    @Volatile
    var refusedCount: Int = 0

    /** 取下一个递增 seq；同步安全。 */
    fun nextSeq(): Int = seq.getAndIncrement()

    /** 清空所有字段。 */
    fun reset() {
        // After reset, nextSeq() yields 0 again and lastEnqueuedPosition returns to the -1 "no
        // data" value.
        sessionId = null
        seq.set(0)
        position = 0L
        lastEnqueuedPosition = -1L
        totalBytes.set(0L)
        droppedChunks.set(0)
        staleChunks.set(0)
        dupChunks.set(0)
        gapCount.set(0)
        stallCount = 0
        stallTotalMs = 0L
        stallMaxMs = 0L
        refusedCount = 0
    }
}
