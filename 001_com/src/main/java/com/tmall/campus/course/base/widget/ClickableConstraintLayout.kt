/*
 * A ConstraintLayout that treats a short press-and-release as a click and reports it through a
 * registered callback. It records the press position on ACTION_DOWN and, on ACTION_UP, measures
 * how far the finger moved. If that distance is under 10 dp converted to pixels, it calls the
 * callback. All other actions go to the default ConstraintLayout handling.
 */
package com.tmall.campus.course.base.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

class ClickableConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // 点击事件回调接口
    interface ClickCallback {
        fun onChildViewClick(view: View, x: Float, y: Float)
    }

    private var clickCallback: ClickCallback? = null
    private var downX: Float = 0f
    private var downY: Float = 0f
    private val CLICK_THRESHOLD = 10 // 点击的阈值，单位 dp

    fun setClickCallback(callback: ClickCallback) {
        clickCallback = callback
    }

    /**
     * Returning true on ACTION_DOWN is required, because otherwise the ACTION_UP for that gesture
     * would not be delivered to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 记录下按下时的坐标
                downX = event.x
                downY = event.y
                true // 消费事件
            }

            MotionEvent.ACTION_UP -> {
                val upX = event.x
                val upY = event.y

                // 计算按下和抬起时的坐标差距
                val deltaX = upX - downX
                val deltaY = upY - downY
                // For example, with a density of 3 the threshold is 30 px, so a move of (3, 4) px
                // gives a distance of 5 and counts as a click.
                val distance = Math.sqrt((deltaX * deltaX + deltaY * deltaY).toDouble())

                // 如果移动的距离小于阈值，认为这是一个点击
                if (distance < dpToPx(CLICK_THRESHOLD)) {
                    // 获取点击位置下的子视图
                    val clickedView = findChildViewUnder(upX.toInt(), upY.toInt())
                    val id = clickedView?.id
                    clickCallback?.onChildViewClick(this, upX, upY)

                }
                true // 消费事件
            }

            else -> super.onTouchEvent(event)
        }
    }

    // 查找点击位置下的子视图
    fun findChildViewUnder(x: Int, y: Int): View? {
        val hitRect = Rect()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The hit rect is in this layout's coordinates, which matches the event x/y used by
            // the caller.
            child.getHitRect(hitRect)
            if (hitRect.contains(x, y)) {
                return child
            }
        }
        return null
    }

    // dp 转 px
    private fun dpToPx(dp: Int): Float {
        return dp * resources.displayMetrics.density
    }
}
