/*
 * A frame that watches each drag and tells its ancestors whether they may take over the touch
 * stream. The down position is stored, and on each move the horizontal and vertical distances from
 * it are compared. Events always reach the children through the normal dispatch; only the
 * ancestors' interception permission changes.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

class InterceptVerticalLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    private var startX = 0
    private var startY = 0

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.dispatchTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stored as ints, so the sub-pixel part of the start point is dropped before
                // offsets are measured.
                startX = ev.x.toInt()
                startY = ev.y.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                val offsetX = abs(ev.x - startX)
                val offsetY = abs(ev.y - startY)
                // 不拦截水平滑动
                return if (offsetY > offsetX) {
                    // The request passes up the parent chain, so every enclosing view group stops
                    // intercepting for this gesture.
                    requestDisallowInterceptTouchEvent(true)
                    super.dispatchTouchEvent(ev)
                } else {
                    requestDisallowInterceptTouchEvent(false)
                    super.dispatchTouchEvent(ev)
                }
            }

            else -> {

            }

        }
        return super.dispatchTouchEvent(ev)
    }

}
