/*
 * Runs posted tasks one at a time on a single background HandlerThread. start() must come first,
 * because post() and postDelayed() silently drop work while no handler exists (postDelayed then
 * returns null). quit() discards pending tasks before stopping the looper.
 */
package tmall.campus.and.cliprecorder.ble

import android.os.Handler
import android.os.HandlerThread

/**
 * 单独的 HandlerThread，提交的任务在这条线程上串行执行。
 */
class BleThread {
    private var thread: HandlerThread? = null
    private var handler: Handler? = null

    @Synchronized
    fun start() {
        // Calling start() again is a no-op, so a second thread is never created.
        if (thread != null) return
        thread = HandlerThread("clip-recorder-ble").apply { start() }
        handler = Handler(thread!!.looper)
    }

    fun post(action: () -> Unit) {
        handler?.post { action() }
    }

    fun postDelayed(delayMs: Long, action: () -> Unit): Runnable? {
        val h = handler ?: return null
        val r = Runnable { action() }
        h.postDelayed(r, delayMs)
        return r
    }

    fun removeCallback(runnable: Runnable?) {
        if (runnable != null) handler?.removeCallbacks(runnable)
    }

    @Synchronized
    fun quit() {
        handler?.removeCallbacksAndMessages(null)
        thread?.quitSafely()
        thread = null
        handler = null
    }
}
