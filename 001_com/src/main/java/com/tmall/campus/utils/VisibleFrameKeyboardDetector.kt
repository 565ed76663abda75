/*
 * Treats the largest visible-frame bottom seen at the current window width as the keyboard-hidden
 * baseline and measures each new frame against it. detect must run on layout changes so that
 * baseline is learned while the keyboard is down, and reset clears it.
 */
package com.tmall.campus.utils

import android.graphics.Rect
import android.view.View

// 基于窗口可见区域变化检测键盘是否弹出
class VisibleFrameKeyboardDetector {
    private val visibleRect = Rect()

    private var restVisibleTop = 0
    private var restVisibleBottom = 0
    private var lastVisibleWidth = 0

    // 键盘弹出时返回当前可见区域的底部位置，value = 0 表示键盘没有弹出
    fun detect(view: View?): Int {
        if (view == null) return 0
        view.getWindowVisibleDisplayFrame(visibleRect)

        // 如果宽度发生变化，重置基准值（可能是横竖屏切换等）
        val visibleWidth = visibleRect.width()
        // A width change drops the baseline, so this same call adopts the current bottom and
        // returns 0.
        if (visibleWidth != lastVisibleWidth) {
            lastVisibleWidth = visibleWidth
            restVisibleBottom = 0
        }

        // 更新静止状态的底部位置（取最大值作为基准）
        if (visibleRect.bottom > restVisibleBottom) {
            restVisibleBottom = visibleRect.bottom
            restVisibleTop = visibleRect.top
        }

        // 计算键盘高度
        val keyboardHeight = restVisibleBottom - visibleRect.bottom

        // 判断是否有效（超过可见区域的15%视为键盘弹出）
        val valid = keyboardHeight > ((restVisibleBottom - restVisibleTop) * VALID_KEYBOARD_THRESHOLD).toInt()

        // Example: a baseline frame of 100..2000 gives a threshold of 285. A bottom of 1200 leaves
        // a gap of 800, so 1200 is returned.
        return if (valid) visibleRect.bottom else 0
    }

    fun reset() {
        restVisibleTop = 0
        restVisibleBottom = 0
        lastVisibleWidth = 0
    }

    companion object {
        private const val VALID_KEYBOARD_THRESHOLD = 0.15f
    }
}
