/*
 * A horizontal RecyclerView that, when overScrollEnabled, lets the user drag left past the last
 * item. The list shifts left by half the finger movement and springs back on release.
 * onInterceptTouchEvent records where the gesture started and returns vertical-dominant drags to
 * the parent. onTouchEvent feeds horizontal steps into updateOverScroll, the only place that
 * clamps the distance, moves the view and reports the change. A new touch, a reset or a detach
 * cancels any running spring-back.
 */
package com.tmall.campus.ui.widget.community

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

import kotlin.math.abs

class OverScrollHorizontalRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    companion object

    /**
     * This is lazy, so it is first read at the first release that has a distance above zero.
     */
    private val releaseThreshold by lazy { Resource.getDimens(R.dimen.dp_30) }

    // 是否启用过度滚动效果
    var overScrollEnabled = false

    private var startX = 0f
    private var startY = 0f
    private var lastX = 0f

    // 当前过度滚动距离（始终>=0）
    private var overScrollDistance = 0f

    private var releaseAnimator: ValueAnimator? = null

    /** 过度滚动距离变化回调 */
    var onOverScrollChanged: ((Float) -> Unit)? = null

    /** 松开且超过阈值时的回调 */
    var onReleaseWithThreshold: (() -> Unit)? = null

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (!overScrollEnabled) return super.onInterceptTouchEvent(e)

        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x
                startY = e.y
                lastX = e.x
                cancelReleaseAnimator()
                // The gesture is claimed from ancestors at once, so a scrolling parent cannot take
                // it before its direction is known.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                lastX = e.x
                val dx = e.x - startX
                val dy = e.y - startY

                // 如果主要是垂直滚动，释放拦截权
                if (abs(dy) > abs(dx)) {
                    // Direction is judged on the total offset since ACTION_DOWN, not on the latest
                    // step.
                    parent?.requestDisallowInterceptTouchEvent(false)
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!overScrollEnabled) return super.onTouchEvent(e)

        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = e.x
                cancelReleaseAnimator()
            }
            MotionEvent.ACTION_MOVE -> {
                // This is the step since the previous event, so moving from x=300 to x=280 gives
                // dx -20.
                val dx = e.x - lastX
                lastX = e.x

                // 核心逻辑：
                // 1. 如果已经在过度滚动状态（distance > 0），即使向右滑(dx > 0)也要继续处理，直到回弹结束
                // 2. 如果未过度滚动，且向左滑(dx < 0)，且列表已经到底了，才开始过度滚动
                val isOverScrolling = overScrollDistance > 0
                val isReachedRight = !canScrollHorizontally(1)
                
                if (isOverScrolling || (dx < 0 && isReachedRight)) {
                    // 计算新的过度滚动距离
                    // 向左滑(dx < 0)，distance 增加
                    // 向右滑(dx > 0)，distance 减少
                    // 公式：newDistance = oldDistance - dx * ratio
                    val newDistance = overScrollDistance - dx * 0.5f
                    // With dx -20 and a distance of 10, the new distance is 10 + 10 = 20; a
                    // rightward step shrinks it, and a result below zero clamps to 0.
                    updateOverScroll(newDistance)
                    
                    // 只要处于过度滚动状态，就拦截事件，防止 RecyclerView 本身滚动
                    if (overScrollDistance > 0) {
                        parent?.requestDisallowInterceptTouchEvent(true)
                        // Returning true without calling super stops RecyclerView from also
                        // scrolling the content by this step.
                        return true
                    }
                }
                // 常规滚动
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (overScrollDistance > 0) {
                    // The callback runs before the spring-back starts, while the distance still
                    // holds its released value.
                    if (overScrollDistance >= releaseThreshold) {
                        onReleaseWithThreshold?.invoke()
                    }
                    animateBack()
                }
            }
        }
        return super.onTouchEvent(e)
    }

    fun resetOverScroll() {
        cancelReleaseAnimator()
        updateOverScroll(0f)
    }

    fun updateOverScroll(distance: Float) {
        // 始终限制在 >= 0
        val clamped = distance.coerceAtLeast(0f)
        // An unchanged value returns early, so repeated clamping to 0 fires no further callbacks.
        if (clamped == overScrollDistance) return
        overScrollDistance = clamped

        // A negative translation slides the whole list left and opens space at its right edge.
        translationX = -overScrollDistance

        onOverScrollChanged?.invoke(overScrollDistance)
    }

    fun animateBack() {
        cancelReleaseAnimator()

        // Each animation frame goes through updateOverScroll, so listeners see the distance fall
        // to 0 over 200 ms.
        releaseAnimator = ValueAnimator.ofFloat(overScrollDistance, 0f).apply {
            duration = 200
            addUpdateListener { anim ->
                val value = anim.animatedValue as? Float ?: 0f
                updateOverScroll(value)
            }
        }
        releaseAnimator?.start()
    }

    fun cancelReleaseAnimator() {
        releaseAnimator?.cancel()
        releaseAnimator = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops the spring-back from updating a view that has left the window.
        cancelReleaseAnimator()
    }
}
