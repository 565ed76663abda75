package com.tmall.campus.scancode.util

import android.os.Handler
import android.os.Looper
import com.tmall.campus.scancode.widget.CameraView

/**
 * Zooms a camera (the camera view, or the scan screen's) step by step up to a target level (one step every STEP_DELAY ms).
 */
class ZoomOperator(zoom: (Int) -> Unit) {
    private var zoom: ((Int) -> Unit)? = zoom
    private val handler = Handler(Looper.getMainLooper())
    private var current = 0

    constructor(cameraView: CameraView) : this(cameraView::setZoom)

    fun startAutoZoom(targetZoomLevel: Int, delay: Long) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                val setZoom = zoom ?: return
                if (current == targetZoomLevel) return
                current = if (targetZoomLevel > current) minOf(current + STEP, targetZoomLevel)
                else maxOf(current - STEP, targetZoomLevel)
                setZoom(current)
                if (current != targetZoomLevel) handler.postDelayed(this, STEP_DELAY)
            }
        }, delay)
    }

    fun detachCameraView() {
        handler.removeCallbacksAndMessages(null)
        zoom = null
    }

    companion object {
        const val STEP = 2
        const val STEP_DELAY = 20L
    }
}
