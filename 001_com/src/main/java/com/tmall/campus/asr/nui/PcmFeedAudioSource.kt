package com.tmall.campus.asr.nui

import java.io.ByteArrayOutputStream
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * An [RealtimeASRHelper.AudioSource] fed from outside: [feed] appends PCM bytes, the SDK's pull
 * ([read]) takes them out in order and waits while none are queued, [end] marks the stream
 * finished (reads then drain what is left and return -1), [reset] starts a new stream.
 */
class PcmFeedAudioSource(private val readTimeoutMs: Long = 2000L) : RealtimeASRHelper.AudioSource {

    private val lock = ReentrantLock()
    private val available = lock.newCondition()
    private var pending = ByteArrayOutputStream()
    private var offset = 0
    private var ended = false

    fun feed(pcm: ByteArray) {
        if (pcm.isEmpty()) return
        lock.withLock {
            if (ended) return
            pending.write(pcm)
            available.signalAll()
        }
    }

    fun end() {
        lock.withLock {
            ended = true
            available.signalAll()
        }
    }

    fun reset() {
        lock.withLock {
            pending = ByteArrayOutputStream()
            offset = 0
            ended = false
            available.signalAll()
        }
    }

    override fun read(buffer: ByteArray, len: Int): Int {
        lock.withLock {
            var remainingNanos = java.util.concurrent.TimeUnit.MILLISECONDS.toNanos(readTimeoutMs)
            while (pending.size() - offset <= 0 && !ended && remainingNanos > 0L) {
                remainingNanos = available.awaitNanos(remainingNanos)
            }
            val queued = pending.size() - offset
            if (queued <= 0) return if (ended) -1 else 0
            val n = minOf(queued, len, buffer.size)
            val bytes = pending.toByteArray()
            System.arraycopy(bytes, offset, buffer, 0, n)
            offset += n
            if (offset == pending.size()) {
                pending = ByteArrayOutputStream()
                offset = 0
            }
            return n
        }
    }

    override fun onClose() {
        end()
    }
}
