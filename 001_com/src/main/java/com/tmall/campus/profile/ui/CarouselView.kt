/*
 * Stacks cards in one frame and rotates them upward: one card sits centered and visible while the
 * rest wait invisible one view-height below. Cards are registered with addCarouselView, and
 * updateCarouselState then starts or stops a main-thread coroutine loop depending on how many
 * cards there are. Every tick of that loop calls showNextView, which slides the current card up
 * and out while the next slides in from below. The isAnimating flag keeps transitions from
 * overlapping, and currentIndex is shared with onSizeChanged, which re-parks every card around the
 * current one.
 */
package com.tmall.campus.profile.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 卡片轮播视图
 * 支持多个子视图的垂直自动轮播，带上下平滑滚动切换动画
 */
class CarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Pause in milliseconds before each transition attempt, so the first switch happens five
         * seconds after the loop starts.
         */
        const val CAROUSEL_INTERVAL = 5000L
        /**
         * Length of each of the four animators in showNextView and the two in
         * animateViewFromBottom, so all motions end together.
         */
        const val ANIMATION_DURATION = 300L
    }

    /**
     * Insertion order is rotation order, and currentIndex indexes into this list.
     */
    private val childViews = mutableListOf<View>()
    /**
     * Position in childViews of the centered card; it wraps modulo the list size.
     */
    private var currentIndex = 0
    /**
     * Keeps startCarousel from launching a second loop, and the loop exits once it turns false.
     */
    private var isCarouselRunning = false
    /**
     * True from the start of showNextView until all four of its animators have ended.
     */
    private var isAnimating = false
    /**
     * Main dispatcher so the loop can touch views directly on the UI thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())
    private var carouselJob: Job? = null

    /**
     * 添加卡片视图到轮播列表
     */
    fun addCarouselView(view: View) {
        childViews.add(view)
        
        // 设置初始状态
        if (childViews.size == 1) {
            // 第一个视图，显示在中央
            view.translationY = 0f
            view.alpha = 1f
            addView(view)
        } else {
            // 其他视图，隐藏在底部
            view.translationY = height.toFloat()
            view.alpha = 0f
            addView(view)
            view.visibility = INVISIBLE
        }
    }

    /**
     * 将视图从底部滑入并淡入显示
     */
    private fun animateViewFromBottom(view: View) {
        // A height of 0 means no layout yet, so the call is retried through post after the view
        // has had a chance to be measured.
        if (height == 0) {
            // 视图还未测量完成，延迟执行
            post { animateViewFromBottom(view) }
            return
        }
        
        // 设置初始位置（下方，不可见）
        view.translationY = height.toFloat()
        view.alpha = 0f
        view.visibility = VISIBLE
        
        // 创建从下方滚动到中央的动画
        val slideUp = ObjectAnimator.ofFloat(view, "translationY", height.toFloat(), 0f)
        val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        
        slideUp.duration = ANIMATION_DURATION
        fadeIn.duration = ANIMATION_DURATION
        
        slideUp.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                // 确保最终状态正确
                view.translationY = 0f
                view.alpha = 1f
            }
        })
        
        slideUp.start()
        fadeIn.start()
    }

    /**
     * 清除所有轮播视图
     */
    fun removeAllCarouselViews() {
        // The list is cleared first, so a running loop would also fail its size check; the stop
        // here ends it at once.
        childViews.clear()
        removeAllViews()
        currentIndex = 0
        stopCarousel()
    }

    /**
     * 根据视图数量自动启动或停止轮播
     */
    fun updateCarouselState() {
        // Rotation needs at least two cards, because with one card nextIndex equals currentIndex.
        // Callers run this after adding cards, and attach runs it too.
        when {
            childViews.size > 1 -> {
                // 多个视图时启动轮播
                startCarousel()
            }
            else -> {
                // 单个或无视图时停止轮播
                stopCarousel()
            }
        }
    }

    /**
     * 启动轮播
     */
    fun startCarousel() {
        if (isCarouselRunning) return
        
        isCarouselRunning = true
        carouselJob = coroutineScope.launch {
            // The condition is re-checked after every delay, so the loop stops when the list
            // shrinks below two.
            while (isCarouselRunning && childViews.size > 1) {
                delay(CAROUSEL_INTERVAL)
                // If a transition is still running, this tick is skipped and the next try comes a
                // full interval later.
                if (!isAnimating) {
                    showNextView()
                }
            }
        }
    }

    /**
     * 停止轮播
     */
    fun stopCarousel() {
        isCarouselRunning = false
        // Cancelling interrupts the pending delay instead of waiting out the interval.
        carouselJob?.cancel()
        carouselJob = null
    }

    /**
     * 显示下一个视图
     */
    private fun showNextView() {
        if (childViews.isEmpty() || isAnimating) return

        isAnimating = true
        
        val currentView = childViews[currentIndex]
        // Wraps around: with three cards, index 2 becomes (2 + 1) % 3 = 0.
        val nextIndex = (currentIndex + 1) % childViews.size
        val nextView = childViews[nextIndex]
        
        // 准备下一个视图的初始位置（下方）
        nextView.translationY = height.toFloat()
        nextView.alpha = 0f
        nextView.visibility = VISIBLE
        
        // 创建平滑滚动动画 - 当前视图向上移出，下一个视图从下方移入
        val currentSlideUp = ObjectAnimator.ofFloat(currentView, "translationY", 0f, -height.toFloat())
        val currentFadeOut = ObjectAnimator.ofFloat(currentView, "alpha", 1f, 0f)
        
        val nextSlideUp = ObjectAnimator.ofFloat(nextView, "translationY", height.toFloat(), 0f)
        val nextFadeIn = ObjectAnimator.ofFloat(nextView, "alpha", 0f, 1f)
        
        currentSlideUp.duration = ANIMATION_DURATION
        currentFadeOut.duration = ANIMATION_DURATION
        nextSlideUp.duration = ANIMATION_DURATION
        nextFadeIn.duration = ANIMATION_DURATION
        
        // 监听动画完成
        var animationCount = 0
        val animationListener = object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                animationCount++
                if (animationCount == 4) { // 所有动画完成
                    // 隐藏原来的视图
                    currentView.visibility = INVISIBLE
                    // The outgoing card is parked below so it is ready to enter again in a later
                    // cycle.
                    currentView.translationY = height.toFloat()
                    currentView.alpha = 0f
                    
                    // 确保下一个视图位置正确
                    nextView.translationY = 0f
                    nextView.alpha = 1f
                    
                    isAnimating = false
                }
            }
        }
        
        currentSlideUp.addListener(animationListener)
        currentFadeOut.addListener(animationListener)
        nextSlideUp.addListener(animationListener)
        nextFadeIn.addListener(animationListener)
        
        currentSlideUp.start()
        currentFadeOut.start()
        nextSlideUp.start()
        nextFadeIn.start()
        
        // The index advances when the animation starts, not when it ends, so a resize
        // mid-transition treats the incoming card as current.
        currentIndex = nextIndex
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts rotation on reattach if two or more cards are present.
        updateCarouselState()
    }

    override fun onDetachedFromWindow() {
        stopCarousel()
        super.onDetachedFromWindow()
    }

    /**
     * Uses the new height h: the current card is centered and visible, and every other card is
     * parked h below, transparent and invisible.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 当视图大小变化时，确保所有子视图的位置正确
        childViews.forEachIndexed { index, view ->
            if (index != currentIndex) {
                view.translationY = h.toFloat()
                view.alpha = 0f
                view.visibility = INVISIBLE
            } else {
                view.translationY = 0f
                view.alpha = 1f
                view.visibility = VISIBLE
            }
        }
    }
}
