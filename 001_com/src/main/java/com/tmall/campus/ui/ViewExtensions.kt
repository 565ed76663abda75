/*
 * Extension helpers for views: visibility toggles, click listeners routed through a throttling
 * listener when one is available, host-Activity lookup, animated horizontal scrolling and
 * screen-space hit testing. The click helpers unwrap the view's context down to the first Activity
 * or the first context that is not a ContextWrapper. If that context implements
 * IThrottleClickProvider, its ThrottleClickListener wraps the callback; otherwise a plain listener
 * is set. removeAllClickListener walks a view tree recursively and clears listeners through the
 * same path.
 */
package com.tmall.campus.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContextWrapper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.base.IThrottleClickProvider
import com.tmall.campus.ui.base.ThrottleClickListener

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.setOnClickListener(
    throttleClickListener: ThrottleClickListener, onClickListener: () -> Unit
) {
    // The ThrottleClickListener builds the real View.OnClickListener from this view and the
    // callback, and the result replaces any listener already set.
    setOnClickListener(throttleClickListener.setOnClickListener(this, onClickListener))
}

fun View.setOnThrottleClickListener(onClickListener: () -> Unit) {
    var unwrappedContext = context
    // Stops at the first Activity or at the first context that is not a ContextWrapper, so a
    // themed wrapper around an Activity still reaches the Activity.
    while (unwrappedContext is ContextWrapper && unwrappedContext !is Activity) {
        unwrappedContext = unwrappedContext.baseContext
    }
    if (unwrappedContext is IThrottleClickProvider) {
        setOnClickListener(unwrappedContext.throttleClickListener, onClickListener)
    } else {
        // Without a provider, the callback runs on every click with no throttling.
        setOnClickListener { onClickListener() }
    }
}

fun View.setOnThrottleDoubleClickListener(onClickListener: () -> Unit) {
    var unwrappedContext = context
    while (unwrappedContext is ContextWrapper && unwrappedContext !is Activity) {
        unwrappedContext = unwrappedContext.baseContext
    }
    if (unwrappedContext is IThrottleClickProvider) {
        setOnDoubleClickListener(unwrappedContext.throttleClickListener, onClickListener)
    } else {
        // The fallback sets a plain click listener, not a double-click one.
        setOnClickListener { onClickListener() }
    }
}

/**
 * Returns whatever the throttle listener hands back for this view, or null when there is no
 * provider and the listener is simply cleared.
 */
fun View.removeOnThrottleClickListener(): (() -> Unit)? {
    var unwrappedContext = context
    while (unwrappedContext is ContextWrapper && unwrappedContext !is Activity) {
        unwrappedContext = unwrappedContext.baseContext
    }
    return if (unwrappedContext is IThrottleClickProvider) {
        unwrappedContext.throttleClickListener.removeOnClickListener(this)
    } else {
        setOnClickListener(null)
        null
    }
}

fun View.setOnDoubleClickListener(
    throttleClickListener: ThrottleClickListener, onClickListener: () -> Unit
) {
    setOnClickListener(throttleClickListener.setOnDoubleClickListener(this, onClickListener))
}

/**
 * Clears listeners across the fragment's whole view hierarchy and does nothing if the fragment has
 * no view.
 */
fun Fragment.removeOnThrottleClickListener() {
    removeAllClickListener(view)
}

fun removeAllClickListener(view: View?) {
    if (view != null) {
        // Only views that have a click listener are cleared, but containers are descended either
        // way.
        if (view.hasOnClickListeners()) {
            view.removeOnThrottleClickListener()
        }
        if (view is ViewGroup) {
            view.children.forEach {
                removeAllClickListener(it)
            }
        }
    }
}

/**
 * 获取视图绑定的Activity.
 *
 * @return Activity实例
 */
fun View.getHostActivity(): Activity? {
    var context = this.context
    // Unlike the click helpers, this keeps unwrapping past non-Activity wrappers and returns null
    // if no Activity is found in the chain.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * 视图水平滚动方法.
 *
 * @param toX 滚动终点
 * @param speed 滚动速度：px/s
 */
fun View.smoothToHorizontal(toX: Int, speed: Int = 1000) {
    val startX = scrollX
    // Duration in ms is distance divided by speed, so scrolling 500 px at the default 1000 px/s
    // takes 500 ms; speed must be nonzero because it is the divisor.
    val duration: Long = Math.abs(toX - startX) * 1000L / speed
    ValueAnimator.ofInt(startX, toX).apply {
        this.duration = duration
        addUpdateListener {
            val value = it.animatedValue as Int
            // Moves only when the animated value is closer to toX than the current scroll, so the
            // view never steps backward if it was scrolled further in the meantime.
            if (Math.abs(toX - scrollX) > Math.abs(toX - value)) {
                scrollX = value
            }
            Logger.d("smoothToHorizontal", "${this@smoothToHorizontal}, $scrollX")
        }
    }.start()
}

/**
 * 判断点（touch 位置）是否在 View 内.
 *
 * @param motionEvent 触摸事件
 * @return true: 在范围内; false: 不在范围内
 */
fun View.isContainsTouchPoint(motionEvent: MotionEvent): Boolean {
    // Both sides use screen coordinates, getLocationOnScreen for the view and rawX/rawY for the
    // event, and the edges count as inside.
    val location = intArrayOf(0, 0)
    getLocationOnScreen(location)
    val left = location[0]
    val right = left + width
    val top = location[1]
    val bottom = top + height
    return motionEvent.rawX >= left && motionEvent.rawX <= right && motionEvent.rawY >= top && motionEvent.rawY <= bottom
}

fun View.visible(vararg views: View?) {
    // Null entries are skipped, and the receiver itself is left unchanged.
    views.forEach { it?.visibility = View.VISIBLE }
}

fun View.gone(vararg views: View?) {
    // As with the vararg visible, nulls are ignored and the receiver is unaffected.
    views.forEach { it?.visibility = View.GONE }
}

/**
 * Fills [rect] with this view's bounds in screen coordinates.
 */
fun View.fillRectInScreen(rect: android.graphics.Rect) {
    val location = IntArray(2)
    getLocationOnScreen(location)
    // Right and bottom are the origin plus the size, so a 100x40 view at (10, 20) gives Rect(10,
    // 20, 110, 60).
    rect.set(location[0], location[1], location[0] + width, location[1] + height)
}
