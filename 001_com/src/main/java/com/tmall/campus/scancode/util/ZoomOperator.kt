package com.tmall.campus.scancode.util

import android.os.Handler
import android.os.Looper
import com.tmall.campus.scancode.widget.CameraView

/**
 * Zooms the camera view step by step up to a target level (one step every STEP_DELAY ms).
 */
class ZoomOperator(cameraView: CameraView) {
    private var cameraView: CameraView? = cameraView
    private val handler = Handler(Looper.getMainLooper())
    private var current = 0

    fun startAutoZoom(targetZoomLevel: Int, delay: Long) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                val view = cameraView ?: return
                if (current == targetZoomLevel) return
                current = if (targetZoomLevel > current) minOf(current + STEP, targetZoomLevel)
                else maxOf(current - STEP, targetZoomLevel)
                view.setZoom(current)
                if (current != targetZoomLevel) handler.postDelayed(this, STEP_DELAY)
            }
        }, delay)
    }

    fun detachCameraView() {
        handler.removeCallbacksAndMessages(null)
        cameraView = null
    }

    companion object {
        const val STEP = 2
        const val STEP_DELAY = 20L
    }
}
