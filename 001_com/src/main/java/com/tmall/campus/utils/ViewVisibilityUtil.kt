/*
 * Measures how much of a view is clipped, using getGlobalVisibleRect.
 */
package com.tmall.campus.utils

import android.graphics.Rect
import android.view.View

object ViewVisibilityUtil {

    /**
     * 判断 View 是否完全显示在屏幕上
     */
    fun isViewCompletelyVisible(view: View): Boolean {
        val visibleRect = Rect()
        val isVisible = view.getGlobalVisibleRect(visibleRect)
        val viewWidth = view.width
        val viewHeight = view.height
        val visibleWidth = visibleRect.width()
        val visibleHeight = visibleRect.height()
        // Fully visible means the call reports some visible area and both visible dimensions equal
        // the view's size.
        return isVisible && visibleWidth == viewWidth && visibleHeight == viewHeight
    }

    /**
     * 获取 View 未显示部分的宽度
     */
    fun getViewUnVisibleWidth(view: View):Int {
        val visibleRect = Rect()
        view.getGlobalVisibleRect(visibleRect)
        val viewWidth = view.width
        val visibleWidth = visibleRect.width()
        // A view 300 px wide with 200 px visible gives 100.
        return viewWidth - visibleWidth
    }
}
