package com.tmall.campus.ui.exposure

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * A container that reports how long it was seen: an exposure starts once at least [showRatio] of
 * its area is on screen and ends when it drops below; exposures of at least [timeLimit] ms are
 * passed to the callback with their duration.
 */
class ExposureLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var showRatio = 0.5f
    private var timeLimit = 500L
    private var exposureStart = 0L
    private val visibleRect = Rect()

    var exposureCallback: IExposureCallback? = null
        @JvmName("assignExposureCallback") set

    fun setShowRatio(ratio: Float) {
        showRatio = ratio
    }

    fun setTimeLimit(millis: Number) {
        timeLimit = millis.toLong()
    }

    fun setExposureCallback(callback: IExposureCallback?) {
        exposureCallback = callback
    }

    private val listener = ViewTreeObserver.OnPreDrawListener {
        check()
        true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(listener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(listener)
        end()
        super.onDetachedFromWindow()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility != VISIBLE) end() else check()
    }

    private fun check() {
        val area = width.toLong() * height
        val shown = area > 0 && isShown && getGlobalVisibleRect(visibleRect) &&
            visibleRect.width().toLong() * visibleRect.height() >= area * showRatio
        if (shown && exposureStart == 0L) {
            exposureStart = SystemClock.elapsedRealtime()
        } else if (!shown) {
            end()
        }
    }

    private fun end() {
        if (exposureStart == 0L) return
        val duration = SystemClock.elapsedRealtime() - exposureStart
        exposureStart = 0L
        if (duration >= timeLimit) exposureCallback?.show(duration)
    }
}
