package com.tmall.campus.scancode.util

import android.os.Handler
import android.os.Looper
import com.tmall.campus.scancode.activity.ToolsCaptureActivity

/**
 * Zooms the scan screen's camera step by step up to a target level, for small codes far away.
 */
class AutoZoomOperator(activity: ToolsCaptureActivity) {
    private var activity: ToolsCaptureActivity? = activity
    private val handler = Handler(Looper.getMainLooper())
    private var current = 0

    fun startAutoZoom(targetZoomLevel: Int, delay: Long) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                val host = activity ?: return
                if (current == targetZoomLevel) return
                current = if (targetZoomLevel > current) minOf(current + ZoomOperator.STEP, targetZoomLevel)
                else maxOf(current - ZoomOperator.STEP, targetZoomLevel)
                host.setZoom(current)
                if (current != targetZoomLevel) handler.postDelayed(this, ZoomOperator.STEP_DELAY)
            }
        }, delay)
    }

    fun clearActivity() {
        handler.removeCallbacksAndMessages(null)
        activity = null
    }
}
