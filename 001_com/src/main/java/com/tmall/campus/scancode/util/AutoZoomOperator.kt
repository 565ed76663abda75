package com.tmall.campus.scancode.util

import com.tmall.campus.scancode.activity.ToolsCaptureActivity

/**
 * Zooms the scan screen's camera step by step up to a target level, for small codes far away.
 */
class AutoZoomOperator(activity: ToolsCaptureActivity) {
    private val zoomOperator = ZoomOperator(activity::setZoom)

    fun startAutoZoom(targetZoomLevel: Int, delay: Long) = zoomOperator.startAutoZoom(targetZoomLevel, delay)

    fun clearActivity() = zoomOperator.detachCameraView()
}
