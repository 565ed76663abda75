/*
 * Places a view relative to the screen: it reports which half holds the view's center, and whether
 * a touch's raw screen coordinates fall inside the view's bounds.
 */
package com.tmall.campus.utils

import android.view.MotionEvent
import android.view.View

object ViewPositionUtils {

    enum class ViewSide {
        LEFT, RIGHT, UNDEFINED
    }

    /**
     * 功能：View是否在屏幕的左侧还是右侧
     * @param view 目标View
     */
    fun getSideOfScreen (view: View): ViewSide  {
        // A detached view gives UNDEFINED; an attached view always gets LEFT or RIGHT.
        if (!view.isAttachedToWindow) return ViewSide.UNDEFINED

        val screenWidth = DeviceUtils.getScreenWidth()
        val screenCenterX = screenWidth / 2

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Uses the view's horizontal center. On a 1080 px screen the split is at 540, and a view
        // at x=500 with width 100 has its center at 550, so it is RIGHT.
        val xPosition = location[0] + view.width / 2

        return when {
            xPosition < screenCenterX -> ViewSide.LEFT
            xPosition >= screenCenterX -> ViewSide.RIGHT
            else -> ViewSide.UNDEFINED
        }
    }

    /**
     * 功能：判断手势坐标是否在View渲染区域
     */
    fun isClickInView(v: View?, event: MotionEvent?): Boolean {
        var isValid = false
        if (v != null) {
            val location = intArrayOf(0, 0)
            v.getLocationOnScreen(location)  // getLocationOnScreen 相对于屏幕
            val x = location[0]
            val y = location[1]
            // The strict comparisons exclude the edges, and a null view or event gives false.
            if (event != null && event.rawX > x && event.rawX < x + v.width && event.rawY > y && event.rawY < y + v.height) {
                isValid = true
            }
        }
        return isValid
    }
}
