/*
 * Runs video compression one request at a time on a single worker thread. Every listener callback
 * is posted to the main looper. The returned task holds the worker's future, and its cancel flag
 * suppresses the final success or failure callback.
 */
package com.tmall.campus.video

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Video compression for upload: the source is rewritten as an MP4 at [dst] on a worker thread
 * (through [VideoProcessor]); the listener hears start, progress, success or failure on the main
 * thread. The returned task can be cancelled.
 */
object VideoCompress {

    /**
     * One thread, so queued compressions run strictly in submission order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    interface CompressListener {
        fun onStart()
        fun onSuccess()
        fun onFail()
        fun onProgress(percent: Float) {}
    }

    class VideoCompressTask internal constructor() {
        @Volatile
        internal var future: Future<*>? = null

        @Volatile
        var isCancelled = false
            private set

        fun cancel(mayInterruptIfRunning: Boolean): Boolean {
            isCancelled = true
            // If the future is not yet assigned, only the flag is set and true is returned.
            return future?.cancel(mayInterruptIfRunning) ?: true
        }
    }

    @JvmStatic
    fun compressVideoLow(src: String, dst: String, listener: CompressListener): VideoCompressTask {
        val task = VideoCompressTask()
        // Posted before the job is queued, so onStart reaches the main thread ahead of any
        // progress callback.
        main.post { listener.onStart() }
        task.future = executor.submit {
            val ok = try {
                File(dst).parentFile?.mkdirs()
                val rotation = VideoProcessor.getVideoRotation(src)
                main.post { listener.onProgress(0f) }
                // Success needs both a true result from the transcode and a non-empty output file;
                // any thrown exception counts as failure.
                runBlocking { VideoProcessor.transcodeVideoToMp4(src, dst, rotation) } && File(dst).length() > 0
            } catch (e: Exception) {
                false
            }
            // A cancelled task ends silently, with neither success nor failure posted.
            if (task.isCancelled) return@submit
            main.post {
                if (ok) {
                    listener.onProgress(100f)
                    listener.onSuccess()
                } else {
                    listener.onFail()
                }
            }
        }
        return task
    }
}
