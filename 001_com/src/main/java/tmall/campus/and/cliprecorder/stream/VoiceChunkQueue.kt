/*
 * Bounded FIFO of VoiceChunk between a producer and a consumer. offer() never blocks and logs each
 * rejected chunk. poll() waits up to the timeout and returns null if nothing arrives.
 */
package tmall.campus.and.cliprecorder.stream

import com.tmall.campus.logger.Logger
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * 语音块队列封装：
 * - 队列满时丢块（[offer] 返回 false）；
 * - [poll] 带超时取块。
 */
internal class VoiceChunkQueue(capacity: Int = 128) {

    /**
     * A capacity below 1 becomes 1, since ArrayBlockingQueue rejects zero.
     */
    private val queue = ArrayBlockingQueue<VoiceChunk>(capacity.coerceAtLeast(1))

    /** 入队；队列满时本次丢弃并返回 false。 */
    fun offer(chunk: VoiceChunk): Boolean {
        val ok = queue.offer(chunk)
        if (!ok) {
            Logger.w(TAG, "queue full, offer rejected seq=${chunk.seq} position=${chunk.position}")
        }
        return ok
    }

    /**
     * Only a snapshot; another thread may change it right after.
     */
    fun isFull(): Boolean = queue.remainingCapacity() == 0

    fun poll(timeoutMs: Long): VoiceChunk? =
        queue.poll(timeoutMs, TimeUnit.MILLISECONDS)

    fun size(): Int = queue.size

    fun clear() = queue.clear()

    companion object {
        private const val TAG = "ClipVoiceQueue"
    }
}
