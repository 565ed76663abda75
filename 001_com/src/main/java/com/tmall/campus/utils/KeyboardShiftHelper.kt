/*
 * Lifts a view through translationY so that an anchor view stays above the soft keyboard. attach
 * registers a global layout listener and, when allowed, posts creation of a probe popup; both
 * paths call update, which uses the probe's keyboard top when it is positive and asks the
 * visible-frame detector otherwise. Once the probe is showing, the host window is switched to
 * adjustNothing so it stops resizing. detach restores that mode, removes the listener and resets
 * the offset to 0. Calling attach again while attached does nothing.
 */
package com.tmall.campus.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager

/**
 * 键盘遮挡处理器：整体平移策略。
 * 不修改 shiftView 的 padding，只修改 translationY，子组件布局保持稳定。
 *
 * 键盘顶部的来源有两路，探针有结果时优先使用：
 * - [KeyboardHeightProbe] PopupWindow 探针，仅在 takeOverSoftInput 为 true 时启用。
 * - 回退：[VisibleFrameKeyboardDetector] 可见帧法，探针无结果或未启用时使用。
 *
 * 用法：
 * 1. 监听 OnGlobalLayoutListener，每次触发时重新计算
 * 2. 用键盘顶部 - extraSpace - anchor 底部，只取非正值
 * 3. 对 shiftView 设置 translationY（不改 padding）
 * 4. 键盘收起时 translationY 归零
 */
class KeyboardShiftHelper @JvmOverloads constructor(
    private val shiftView: View,
    private val anchorView: View,
    private val extraSpace: Int = 0,
    private val takeOverSoftInput: Boolean = true,
    private val animDuration: Long = DEFAULT_ANIM_DURATION,
) {
    private val fallbackDetector = VisibleFrameKeyboardDetector()
    private var keyboardProbe: KeyboardHeightProbe? = null
    /**
     * The last top reported by the probe; 0 means unknown or closed, and then update falls back to
     * the detector.
     */
    private var probeKeyboardTop = 0
    private var originSoftInputMode: Int? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * The last requested target, which lets repeated layout passes with the same offset skip
     * re-animating.
     */
    private var pendingTranslation = 0f

    fun attach() {
        if (globalLayoutListener != null) return
        val listener = ViewTreeObserver.OnGlobalLayoutListener { update() }
        globalLayoutListener = listener
        shiftView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        startProbe()
    }

    fun detach() {
        globalLayoutListener?.let {
            shiftView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        globalLayoutListener = null
        keyboardProbe?.stop()
        keyboardProbe = null
        restoreSoftInputMode()
        fallbackDetector.reset()
        probeKeyboardTop = 0
        pendingTranslation = 0f
        shiftView.animate().cancel()
        shiftView.translationY = 0f
    }

    /** 在下一帧创建探针；探针成功显示后接管 softInputMode。 */
    private fun startProbe() {
        if (!takeOverSoftInput) return
        shiftView.post {
            // The posted block may run after detach or after an earlier post, so it exits when
            // detached or when a probe already exists.
            if (globalLayoutListener == null || keyboardProbe != null) return@post
            keyboardProbe = KeyboardHeightProbe(shiftView.rootView) { keyboardTop ->
                probeKeyboardTop = keyboardTop
                update()
            }.also { probe -> if (probe.start()) takeOverSoftInputMode() }
        }
    }

    /**
     * 接管宿主 Activity 的 softInputMode 为 adjustNothing（保留原 state 位），
     * 键盘由探针窗口观测。原值由 [restoreSoftInputMode] 还原。
     */
    private fun takeOverSoftInputMode() {
        val window = findWindow() ?: return
        val attrs = window.attributes
        val origin = attrs.softInputMode
        // Only the first mode seen is saved, so a repeated takeover cannot replace the original
        // with adjustNothing.
        if (originSoftInputMode == null) originSoftInputMode = origin
        window.setSoftInputMode(
            (origin and WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
    }

    private fun restoreSoftInputMode() {
        val origin = originSoftInputMode ?: return
        originSoftInputMode = null
        findWindow()?.setSoftInputMode(origin)
    }

    private fun findWindow(): Window? {
        var ctx: Context? = shiftView.context
        while (ctx is ContextWrapper) {
            if (ctx is Activity) return ctx.window
            ctx = ctx.baseContext
        }
        return null
    }

    private fun update() {
        if (!shiftView.isAttachedToWindow) return
        val keyboardTop = probeKeyboardTop.takeIf { it > 0 }
            ?: fallbackDetector.detect(shiftView.rootView)
        if (keyboardTop <= 0 || anchorView.height == 0 || !anchorView.isShown) {
            applyTranslation(0f)
            return
        }
        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)
        // 键盘升起时 shiftView 已被 translationY 推上移，需要加回去才是静止坐标
        val currentShifted = shiftView.translationY.toInt()
        // For example, an anchor drawn at 1500 with height 100 while shifted by -200 has a resting
        // bottom of 1800; a keyboard top of 1600 with extraSpace 20 gives a gap of -220, which
        // becomes the target.
        val anchorBottom = anchorLocation[1] + anchorView.height - currentShifted
        val rawGap = keyboardTop - extraSpace - anchorBottom
        // A positive gap means the anchor already clears the keyboard, so the target is capped at
        // 0 and the view is never pushed down.
        val target = rawGap.coerceAtMost(0).toFloat()
        applyTranslation(target)
    }

    private fun applyTranslation(target: Float) {
        if (pendingTranslation == target) return
        pendingTranslation = target
        // Cancelling first keeps an animation that is still running from finishing at the old
        // target.
        shiftView.animate().cancel()
        if (animDuration > 0L) {
            shiftView.animate()
                .translationY(target)
                .setDuration(animDuration)
                .start()
        } else {
            shiftView.translationY = target
        }
    }

    private companion object {
        private const val DEFAULT_ANIM_DURATION = 150L
    }
}
