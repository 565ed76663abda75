/*
 * RecyclerView that decides, gesture by gesture, whether it or its parent owns the touch stream.
 * On down it records the start point and blocks parent interception. Once movement passes the
 * touch slop, a mostly horizontal drag stays here only while the list can still scroll that way,
 * and a mostly vertical drag is handed to the parent. Up or cancel always gives control back to
 * the parent.
 */
package com.tmall.campus.community.recommend.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

class UserRecyclerView: RecyclerView {

    private var startX = 0f
    private var startY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x
                startY = e.y
                // Blocking the parent first stops it from taking the gesture before the drag
                // direction is known.
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - startX
                val dy = e.y - startY
                if (abs(dx) < touchSlop && abs(dy) < touchSlop) {
                    return super.onInterceptTouchEvent(e)
                }
                // Ties count as horizontal; for example, dx = -40 and dy = 10, with room to scroll
                // right, keeps the drag here and intercepts it.
                if (abs(dx) >= abs(dy)) {
                    val result = canScrollHorizontally(dx)
                    parent.requestDisallowInterceptTouchEvent(result)
                    return result
                } else {
                    parent.requestDisallowInterceptTouchEvent(false)
                    return false
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
                return false
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    /**
     * A rightward finger move (dx > 0) reveals earlier items, so it checks direction -1, and dx =
     * 0 yields false.
     */
    fun canScrollHorizontally(dx: Float): Boolean {
        return if (dx > 0) {
            canScrollHorizontally(-1)
        } else if (dx < 0) {
            canScrollHorizontally(1)
        } else {
            false
        }
    }
}
