/*
 * Lets this layout, while gestureEnabled is on, take mostly vertical drags away from its children
 * and pass them to onDragEvent. A drag starts once shouldStartDrag sees a vertical move past the
 * touch slop, from either the intercept path or onTouchEvent. startDrag first sends a copied
 * ACTION_DOWN, so the listener's stream always begins with a down. Every later event is then
 * forwarded until UP or CANCEL clears dragging.
 */
package com.tmall.campus.home.main.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.abs

class SeaViewGestureLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var onDragEvent: ((MotionEvent) -> Unit)? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    var gestureEnabled: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!gestureEnabled) return super.onInterceptTouchEvent(ev)

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (shouldStartDrag(ev)) {
                    startDrag(ev)
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // A drag already under way keeps being forwarded even if gestureEnabled is switched off
        // partway through the gesture.
        if (!gestureEnabled && !dragging) return super.onTouchEvent(ev)

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && shouldStartDrag(ev)) {
                    startDrag(ev)
                }
            }
        }

        if (dragging) {
            onDragEvent?.invoke(ev)
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                dragging = false
            }
        }

        // Returning true for every event keeps the rest of the gesture coming to this layout.
        return true
    }

    fun shouldStartDrag(ev: MotionEvent): Boolean {
        // For example, with a slop of 8, a move of 5 px sideways and 20 px down starts a drag,
        // while 20 sideways and 15 down does not.
        val deltaX = abs(ev.x - downX)
        val deltaY = abs(ev.y - downY)
        // 已经越过滑动阈值，且纵向移动大于横向，才视为拖拽手势
        return deltaY > touchSlop && deltaY > deltaX
    }

    fun startDrag(ev: MotionEvent) {
        dragging = true
        val down = MotionEvent.obtain(ev)
        down.action = MotionEvent.ACTION_DOWN
        onDragEvent?.invoke(down)
        // The copy is recycled right after the callback, so a listener must not keep a reference
        // to it.
        down.recycle()
    }
}
