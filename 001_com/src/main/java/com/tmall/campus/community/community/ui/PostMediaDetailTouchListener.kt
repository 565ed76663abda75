/*
 * Turns a downward drag on the detail list into resizing the fragment's magical view, then hiding
 * or restoring the detail. onInterceptTouchEvent records the start position on down and claims the
 * gesture once the list is at its top and the finger has moved more than 30 px down; onTouchEvent
 * then gets the moves and the release. The drag state (startY, currentY, isDragging) lives on the
 * fragment and is shared by both methods.
 */
package com.tmall.campus.community.community.ui

import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * 笔记详情手势拖拽关闭
 */
class PostMediaDetailTouchListener(private val fragment: PostMediaDetailFragment) :
    RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Both methods return early unless swipe is enabled and the detail is showing, so the drag
        // state only changes while the detail is open.
        if (!fragment.isSwipeGestureEnabled || !fragment.isDetailShowing) return false

        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                // rawY is measured against the screen, so the delta does not shift as the list
                // moves under the finger.
                fragment.startY = e.rawY
                fragment.currentY = fragment.startY
                fragment.isDragging = false
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                fragment.currentY = e.rawY
                val deltaY = fragment.currentY - fragment.startY
                // 列表已到顶部且向下滑动超过30像素时触发拦截
                if (!rv.canScrollVertically(-1) && deltaY > 30f) {
                    if (!fragment.isDragging) fragment.isDragging = true
                    return true // 拦截后续滑动事件
                }
                return false
            }
            // 抬起或取消时，若正在拖拽则拦截
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The release is claimed only when a drag has started, so ordinary taps and flings
                // stay with the list.
                return fragment.isDragging
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {
        if (!fragment.isSwipeGestureEnabled || !fragment.isDetailShowing) return
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (fragment.isDragging) {
                    fragment.currentY = event.rawY
                    val deltaY = fragment.currentY - fragment.startY

                    // 根据拖拽距离调整magical高度
                    val params =
                        fragment.magical.layoutParams as ConstraintLayout.LayoutParams
                    // Example: with collapsedHeight 400 and deltaY 150, the height becomes 550,
                    // clamped between collapsedHeight and originalMagicalHeight.
                    params.height = (fragment.collapsedHeight + deltaY).toInt()
                        .coerceAtMost(fragment.originalMagicalHeight)
                        .coerceAtLeast(fragment.collapsedHeight)
                    fragment.magical.layoutParams = params
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (fragment.isDragging) {
                    val deltaY = fragment.currentY - fragment.startY

                    // Only a drag longer than swipeThreshold hides the detail; a shorter drag
                    // restores it through showDetailFragment.
                    if (deltaY > fragment.swipeThreshold) {
                        fragment.hideDetailFragment()
                    } else {
                        // 复原到原始状态
                        fragment.showDetailFragment()
                    }
                    fragment.isDragging = false
                }
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
