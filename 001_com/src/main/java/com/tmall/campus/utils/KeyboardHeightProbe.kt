/*
 * Reports the keyboard's top edge on screen using an invisible popup with zero width and full
 * height that the input method resizes. Each layout pass of the probe view compares its visible
 * frame with the bottom of the host root and calls the callback with that top, or with 0. start
 * needs the host to already have a window token, and stop dismisses the popup.
 */
package com.tmall.campus.utils

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * 键盘顶部 Y 的独立观测器：PopupWindow 探针。
 *
 * 探针是一个宽 0、高铺满的 PopupWindow（INPUT_METHOD_NEEDED + adjustResize），
 * 通过其可见显示区域的底边得到键盘顶部。
 *
 * 与 [VisibleFrameKeyboardDetector] 互补，后者在探针无结果时作为回退。
 */
internal class KeyboardHeightProbe(
    private val hostRootView: View,
    private val onKeyboardTopChanged: (keyboardTop: Int) -> Unit,
) : PopupWindow(hostRootView.context) {

    private val probeView = View(hostRootView.context)
    private val visibleRect = Rect()
    private val hostLocation = IntArray(2)

    init {
        contentView = probeView
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Every relayout of the probe, including the resize when the keyboard opens or closes,
        // triggers a new report.
        probeView.viewTreeObserver.addOnGlobalLayoutListener { notifyKeyboardTop() }
    }

    fun start(): Boolean {
        if (isShowing) return true
        if (hostRootView.windowToken == null) return false
        return try {
            showAtLocation(hostRootView, Gravity.NO_GRAVITY, 0, 0)
            true
        } catch (_: Exception) {
            false
        }
    }

    fun stop() {
        if (isShowing) dismiss()
    }

    private fun notifyKeyboardTop() {
        probeView.getWindowVisibleDisplayFrame(visibleRect)
        hostRootView.getLocationOnScreen(hostLocation)
        val anchorBottom = hostLocation[1] + hostRootView.height
        val threshold = (hostRootView.height * KEYBOARD_MIN_OVERLAY_RATIO).toInt()
        // For example, with a host at y 0 and height 2000 the threshold is 300: a visible bottom
        // of 1200 leaves a gap of 800, which exceeds 300, so the result is 1200; a bottom of 1900
        // leaves 100, so the result is 0.
        val keyboardTop = if (anchorBottom - visibleRect.bottom > threshold)
            visibleRect.bottom else 0
        onKeyboardTopChanged(keyboardTop)
    }

    companion object {
        /** 可见区域底边高于宿主底边超过宿主高度的该比例时，视为键盘已弹出。 */
        private const val KEYBOARD_MIN_OVERLAY_RATIO = 0.15f
    }
}
