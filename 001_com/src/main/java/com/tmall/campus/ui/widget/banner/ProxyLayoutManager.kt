package com.tmall.campus.ui.widget.banner

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Stands in for a ViewPager2's layout manager so that page changes scroll over [scrollDuration]
 * milliseconds; everything else follows the original [linearLayoutManager]'s orientation.
 */
class ProxyLayoutManager(
    private val scrollDuration: Int,
    context: Context,
    private val linearLayoutManager: LinearLayoutManager
) : LinearLayoutManager(context, linearLayoutManager.orientation, linearLayoutManager.reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateTimeForDeceleration(dx: Int): Int = scrollDuration

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                scrollDuration.toFloat() / (if (orientation == HORIZONTAL) recyclerView.width else recyclerView.height).coerceAtLeast(1)
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: android.view.View,
        rect: android.graphics.Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean
    ): Boolean = false
}
