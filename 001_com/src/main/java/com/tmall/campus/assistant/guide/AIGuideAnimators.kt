/*
 * Slides views vertically in and out with view animations, and can pair a top and a bottom view so
 * that one callback runs when both have finished. Entry slides are posted to the view before they
 * read its height; they start one full height away from the view's place and end at its place.
 * Exit slides read the height at once and move away by the height plus the vertical margins. All
 * slides use a decelerating curve and keep their end transform after finishing.
 */
package com.tmall.campus.assistant.guide

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation

/**
 * AI引导入场/离场动画
 */
object AIGuideAnimators {

    // 动画持续时间
    const val ENTER_ANIMATION_DURATION = 300L
    /**
     * Durations are in milliseconds, so the exit slide runs faster than the entry slide.
     */
    const val EXIT_ANIMATION_DURATION = 200L

    /**
     * 从上方滑入动画
     * @param view 要应用动画的视图
     * @param duration 动画持续时间
     * @param onAnimationEnd 动画结束回调
     */
    fun slideInFromTop(
        view: View,
        duration: Long = ENTER_ANIMATION_DURATION,
        onAnimationEnd: (() -> Unit)? = null,
    ) {
        // Posting moves the height read to a later turn of the UI thread, after a newly added view
        // has had a chance to be laid out; a height of 0 would give a slide of no distance.
        view.post {
            val viewHeight = view.height.toFloat()

            // Only Y moves, from -height to 0; for example, a 120 px tall view starts 120 px above
            // its own place.
            val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, -viewHeight,
                Animation.ABSOLUTE, 0f,
            ).apply {
                this.duration = duration
                interpolator = DecelerateInterpolator()
                // fillAfter keeps the end transform applied once the animation finishes.
                fillAfter = true
            }

            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // Alpha becomes 1 when the slide starts, so a caller can keep the view hidden
                    // at alpha 0 until it actually moves in.
                    view.alpha = 1f
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // playEnterAnimations counts these calls to detect when both slides have
                    // finished.
                    onAnimationEnd?.invoke()
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })

            view.startAnimation(animation)
        }
    }

    /**
     * 从下方滑入动画
     */
    fun slideInFromBottom(
        view: View,
        duration: Long = ENTER_ANIMATION_DURATION,
        onAnimationEnd: (() -> Unit)? = null,
    ) {
        view.post {
            val viewHeight = view.height.toFloat()

            // This mirrors slideInFromTop but starts one height below, for example +120 px, and
            // rises to 0.
            val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, viewHeight,
                Animation.ABSOLUTE, 0f,
            ).apply {
                this.duration = duration
                interpolator = DecelerateInterpolator()
                fillAfter = true
            }

            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    view.alpha = 1f
                }

                override fun onAnimationEnd(animation: Animation?) {
                    onAnimationEnd?.invoke()
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })

            view.startAnimation(animation)
        }
    }

    /**
     * 向上滑出动画
     */
    fun slideOutToTop(
        view: View,
        duration: Long = EXIT_ANIMATION_DURATION,
        onAnimationEnd: (() -> Unit)? = null,
    ) {
        // The height is read without posting, so the view must already be laid out; a height of 0
        // with no margins gives an exit of no distance.
        val viewHeight = view.height.toFloat()
        // Margins add to the distance only when the layout params are MarginLayoutParams;
        // otherwise the extra spacing is 0.
        val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams
        val extraSpacing = if (layoutParams != null) {
            layoutParams.topMargin + layoutParams.bottomMargin
        } else 0

        // The view moves from 0 to -(height + margins); for example, a 120 px view with a top
        // margin of 16 and a bottom margin of 8 moves to -144.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, -(viewHeight + extraSpacing),
        ).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            // fillAfter holds the view at its off-screen offset, because its real layout position
            // never changes.
            fillAfter = true
        }

        // A listener is set only when a callback is given, and unlike the entry slides, alpha is
        // left untouched.
        onAnimationEnd?.let {
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) = it.invoke()
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationStart(animation: Animation?) {}
            })
        }

        view.startAnimation(animation)
    }

    /**
     * 向下滑出动画
     */
    fun slideOutToBottom(
        view: View,
        duration: Long = EXIT_ANIMATION_DURATION,
        onAnimationEnd: (() -> Unit)? = null,
    ) {
        val viewHeight = view.height.toFloat()
        val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams
        val extraSpacing = if (layoutParams != null) {
            layoutParams.topMargin + layoutParams.bottomMargin
        } else 0

        // This is the downward mirror of slideOutToTop: it moves by +(height + margins).
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, viewHeight + extraSpacing,
        ).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            fillAfter = true
        }

        onAnimationEnd?.let {
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) = it.invoke()
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationStart(animation: Animation?) {}
            })
        }

        view.startAnimation(animation)
    }

    /**
     * 同时启动两个入场动画
     */
    fun playEnterAnimations(
        topView: View,
        bottomView: View,
        duration: Long = ENTER_ANIMATION_DURATION,
        onAllAnimationsEnd: (() -> Unit)? = null,
    ) {
        // The lambda captures the counter, and both slides share it, so the final callback waits
        // for the later of the two to end.
        var completedAnimations = 0
        val animationEndCallback = {
            completedAnimations++
            if (completedAnimations == 2) {
                // The check for exactly 2 matches only on the second end, so the final callback
                // runs at most once per call.
                onAllAnimationsEnd?.invoke()
            }
        }

        // Both slides are started back to back with the same duration; each one posts its own work
        // to its view.
        slideInFromTop(topView, duration, animationEndCallback)
        slideInFromBottom(bottomView, duration, animationEndCallback)
    }

    /**
     * 同时启动两个离场动画
     */
    fun playExitAnimations(
        topView: View,
        bottomView: View,
        duration: Long = EXIT_ANIMATION_DURATION,
        onAllAnimationsEnd: (() -> Unit)? = null,
    ) {
        // This counts in the same way as playEnterAnimations, but the exit slides start without
        // posting, so both views must already have their size.
        var completedAnimations = 0
        val animationEndCallback = {
            completedAnimations++
            if (completedAnimations == 2) {
                onAllAnimationsEnd?.invoke()
            }
        }

        slideOutToTop(topView, duration, animationEndCallback)
        slideOutToBottom(bottomView, duration, animationEndCallback)
    }
}
