/*
 * Hosts a full-screen splash ad over the activity. A waiting ad id is set through the companion,
 * and the ad view is created when the container attaches to a window. Dynamic splash ids wait for
 * either the home-ready signal or a configured delay before the view is built. The ad ends by
 * immediate removal or, for the sea-view variant, by an animated shrink of a frozen snapshot into
 * a strip at the top. Every ending reports the home splash video path and route once through a
 * one-shot dismissal callback, or holds them until a listener registers.
 */
package com.tmall.campus.ad

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.view.PixelCopy
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.didi.drouter.api.DRouter
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import java.lang.ref.WeakReference

class SplashAdContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * State shared by every instance and by callers that never hold the view; it lives until
     * release() resets it.
     */
    companion object {
        /**
         * Written by setPendingAdid and consumed (set back to null) by the first container that
         * attaches to a window.
         */
        private var pendingAdid: String? = null

        private var isDynamicSplashShown = false
        private var isDynamicSplashWithSeaView = false

        fun isDynamicSplashShown() = isDynamicSplashShown

        fun isDynamicSplashWithSeaView() = isDynamicSplashWithSeaView

        private var onSplashAttached: ((videoPath: String?, videoRoute: String?) -> Unit)? = null
        private var onSplashDismissed: ((videoPath: String?, videoRoute: String?) -> Unit)? = null

        /**
         * Holds only the latest undelivered dismissal; a second dismissal before a listener
         * registers overwrites the first.
         */
        private var pendingDismissedEvent: Pair<String?, String?>? = null
        private var hasDismissedEvent = false
        private var homeReady = false

        fun setOnSplashAttached(function: ((videoPath: String?, videoRoute: String?) -> Unit)?) {
            onSplashAttached = function
        }

        /**
         * Registration is one-shot when an event is already stored: the stored pair is delivered
         * at once and the listener is cleared, not kept. Passing null only clears.
         */
        fun setOnSplashDismissed(value: ((videoPath: String?, videoRoute: String?) -> Unit)?) {
            onSplashDismissed = value
            // 已有未消费的关闭事件时立即回调一次
            if (value != null && hasDismissedEvent) {
                hasDismissedEvent = false
                val event = pendingDismissedEvent
                pendingDismissedEvent = null
                onSplashDismissed = null
                value.invoke(event?.first, event?.second)
            }
        }

        /**
         * True while an id waits or while the weakly held container is showing or animating; a
         * collected or hidden container counts as nothing pending.
         */
        fun hasPendingAd(): Boolean {
            return !pendingAdid.isNullOrBlank() || containerRef?.get()?.let {
                it.isAttached || it.isTransitioning
            } == true
        }

        /**
         * Checks only the id still waiting, so it turns false as soon as a container consumes it.
         */
        fun hasPendingDynamicSplash(): Boolean {
            return pendingAdid?.substringBeforeLast("_") == AdNode.SPLASHDYNAMIC.node
        }

        /**
         * Blank or null input is ignored, so it never clears a waiting id; a new non-blank id
         * replaces the old one.
         */
        fun setPendingAdid(adid: String?) {
            if (!adid.isNullOrBlank()) {
                pendingAdid = adid
            }
        }

        /**
         * Runs once until release(). If a dynamic splash is waiting on its timer, this starts it
         * now.
         */
        fun notifyHomeReady() {
            if (homeReady) return
            homeReady = true
            containerRef?.get()?.startAdViewIfDelaying()
        }

        /**
         * Only resets visuals on an existing container; it does not send a dismissal.
         */
        fun hideContainer() {
            containerRef?.get()?.hideInternal()
            containerRef = null
        }

        /**
         * Clears the listeners before the pending flag; with a null value, setOnSplashDismissed
         * delivers nothing.
         */
        fun release() {
            pendingAdid = null
            isDynamicSplashShown = false
            isDynamicSplashWithSeaView = false
            setOnSplashAttached(null)
            setOnSplashDismissed(null)
            containerRef = null
            pendingDismissedEvent = null
            hasDismissedEvent = false
            homeReady = false
        }

        /**
         * Weak so this static slot does not keep a detached view and its activity in memory.
         */
        private var containerRef: WeakReference<SplashAdContainerView>? = null
    }

    private var adView: AdSplashView? = null
    private var isAttached = false
    private var isTransitioning = false
    private var transitionAnim: AnimatorSet? = null
    private var startDelayJob: Job? = null
    private var delayedAdid: String? = null
    private var homeSplashVideo: String? = null
    private var homeSplashRoute: String? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachIfPending()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Leaving the window while showing counts as a dismissal, so listeners still get their
        // event.
        if (isAttached) removeImmediate()
    }

    private fun attachIfPending() {
        // Guards against a second attach starting another ad over one already showing.
        if (isAttached || isTransitioning) return
        val adid = pendingAdid
        if (adid.isNullOrBlank()) return
        // Consumed before the view is built, so a failed build is not retried on the next attach.
        pendingAdid = null
        isAttached = true
        containerRef = WeakReference(this@SplashAdContainerView)
        // The empty click listener below makes the container consume taps so they do not reach
        // views beneath it.
        visibility = VISIBLE
        // 阻止点击穿透到 Activity 的 root view
        setOnClickListener { }

        // Only the text before the last underscore is compared; an id without an underscore is
        // compared whole.
        val isDynamicSplash = adid.substringBeforeLast("_") == AdNode.SPLASHDYNAMIC.node
        if (isDynamicSplash) {
            delayedAdid = adid
            if (homeReady) {
                startAdViewIfDelaying()
            } else {
                // Negative config values are clamped to 0, which starts the view on the next
                // dispatch.
                val delayMs = ConfigUtils.readLongConfig("splash_ad_start_delay_ms", 1000L).coerceAtLeast(0L)
                startDelayJob = context.launch(Dispatchers.Main) {
                    delay(delayMs)
                    // Cleared before the call because startAdViewIfDelaying cancels startDelayJob,
                    // which here is this running coroutine.
                    startDelayJob = null
                    startAdViewIfDelaying()
                }
            }
        } else {
            createAndAttachAdView(adid)
        }
    }

    private fun startAdViewIfDelaying() {
        // Taking and nulling delayedAdid makes the timer and notifyHomeReady race harmless:
        // whichever runs second returns here.
        val adid = delayedAdid ?: return
        delayedAdid = null
        startDelayJob?.cancel()
        startDelayJob = null
        createAndAttachAdView(adid)
    }

    private fun createAndAttachAdView(adid: String) {
        val view = CampusAd.createSplashAdView(context, this, adid)
        // A failed build still goes through notifyDismissed with nulls, so listeners are never
        // left waiting.
        if (view == null) {
            Logger.w("SplashAdContainer", "createSplashAdView null, adid=$adid")
            isAttached = false
            visibility = GONE
            notifyDismissed(null, null)
            return
        }
        view.background = null

        // 判断是否为方案一：首页开屏 + 海景动效
        val isSplashWithSeaView = CampusAd.isDynamicSplashSeaView(adid)
        if (adid.substringBeforeLast("_") == AdNode.SPLASHDYNAMIC.node) {
            isDynamicSplashShown = true
            isDynamicSplashWithSeaView = isSplashWithSeaView
        }

        // Only the sea-view variant animates; every other ending removes the container at once.
        view.setOnAdCountDownEndListener {
            if (isSplashWithSeaView) {
                playTransition()
            } else {
                removeImmediate()
            }
        }
        view.setOnAdSkipClickListener {
            removeImmediate()
        }
        // Clears the shared flags so callers do not treat a failed dynamic splash as shown.
        view.setOnVideoPlayFailListener {
            isDynamicSplashShown = false
            isDynamicSplashWithSeaView = false
            homeSplashVideo = null
            homeSplashRoute = null
            removeImmediate()
        }
        // The video and route are dropped first, so the dismissal sent later carries nulls and the
        // home screen does not also open the video.
        view.setOnSplashClickListener { route ->
            // 暂停视频后跳转到点击路由
            view.pauseVideoIfDynamic()
            homeSplashVideo = null
            homeSplashRoute = null
            navigate(route)
        }

        // These values travel to onSplashAttached and to the final dismissal.
        if (isSplashWithSeaView) {
            homeSplashVideo = CampusAd.getHomeSplashVideoPath(adid)
            homeSplashRoute = CampusAd.getHomeSplashVideoRoute(adid)
            view.setFallbackClickRoute(homeSplashRoute)
        }

        adView = view
    }

    private fun playTransition() {
        // A second countdown end while animating aborts to an immediate removal.
        if (isTransitioning) {
            removeImmediate()
            return
        }
        isTransitioning = true

        // Zero size means no layout yet; there is nothing to animate, so the container is removed.
        val fullHeight = height.takeIf { it > 0 } ?: run {
            removeImmediate(); return
        }
        val viewWidth = width.takeIf { it > 0 } ?: run {
            removeImmediate(); return
        }
        val targetHeight = Resource.getDimens(R.dimen.dp_200).toInt()
        // The strip must be shorter than the container, or the crop below would be zero or
        // negative.
        if (targetHeight >= fullHeight) {
            removeImmediate()
            return
        }

        adView?.pauseVideoIfDynamic()
        // Told before the snapshot so the home screen can start its own video under the shrinking
        // strip.
        onSplashAttached?.invoke(homeSplashVideo, homeSplashRoute)

        captureScreenThenStart(viewWidth, fullHeight, targetHeight)
    }

    private fun captureScreenThenStart(viewWidth: Int, fullHeight: Int, targetHeight: Int) {
        // started makes start run exactly once. The three triggers are the PixelCopy result, the
        // 100 ms timeout posted at the end, or an exception. A copy arriving after the timeout is
        // ignored, and the live player is animated instead.
        var started = false
        val start = { bitmap: Bitmap? ->
            if (!started && isTransitioning) {
                started = true
                if (bitmap != null) {
                    // 用静态快照覆盖播放器视图
                    val snapshotIv = ImageView(context).apply {
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageBitmap(bitmap)
                        layoutParams = LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
                        )
                    }
                    // Added last, so it draws above the ad view and the paused player is hidden
                    // behind a still frame.
                    addView(snapshotIv)
                } else {
                    // 截图失败，回退到播放器视图上执行动画
                    Logger.w("SplashAdContainer", "pixel copy fail, transition on live player view")
                }
                startTransitionAnim(viewWidth, fullHeight, targetHeight)
            }
        }

        val window = (context as? Activity)?.window
        val handler = handler
        // PixelCopy needs an activity window and a handler for its callback; without them the
        // animation runs on the live view.
        if (window == null || handler == null) {
            start(null)
            return
        }

        try {
            val screenshot = Bitmap.createBitmap(viewWidth, fullHeight, Bitmap.Config.ARGB_8888)
            val loc = IntArray(2)
            getLocationInWindow(loc)
            val srcRect = Rect(loc[0], loc[1], loc[0] + viewWidth, loc[1] + fullHeight)
            PixelCopy.request(
                window, srcRect, screenshot, { result ->
                    start(if (result == PixelCopy.SUCCESS) screenshot else null)
                }, handler
            )
        } catch (e: Exception) {
            e.printStackTrace()
            start(null)
            return
        }
        // 截图超时兜底
        postDelayed({ start(null) }, 100)
    }

    private fun startTransitionAnim(viewWidth: Int, fullHeight: Int, targetHeight: Int) {
        // Example: fullHeight 2000 and targetHeight 600 give cropTotal 1400 and cropPerSide 700,
        // so the clip ends at rows 700 to 1300, a band 600 tall.
        val cropTotal = fullHeight - targetHeight
        val cropPerSide = (cropTotal / 2).toFloat()
        val radiusPx = Resource.getDimens(R.dimen.dp_12)
        // The outline's top edge sits radiusPx above the clip, so its upper corners fall outside
        // the clip; only the bottom corners show rounded.
        outlineProvider = object : android.view.ViewOutlineProvider() {
            override fun getOutline(v: View, outline: android.graphics.Outline) {
                val clip = v.clipBounds ?: android.graphics.Rect(0, 0, v.width, v.height)
                outline.setRoundRect(
                    clip.left, clip.top - radiusPx.toInt(), clip.right, clip.bottom, radiusPx
                )
            }
        }
        clipToOutline = true

        pivotX = viewWidth / 2f
        pivotY = fullHeight / 2f
        // With cropPerSide 700, slideUp is -735: the crop phase overshoots 35 px upward, and the
        // expand phase settles back.
        val slideUp = -cropPerSide * 1.05f
        val expandScale = 1.12f

        val cropAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 350
            interpolator = AccelerateInterpolator()
            // Each frame trims cropPx from top and bottom, grows the scale from 1 to 1.12 about
            // the centre pivot, and slides up.
            addUpdateListener {
                val t = it.animatedValue as Float
                val cropPx = (cropPerSide * t).toInt()
                clipBounds = android.graphics.Rect(0, cropPx, viewWidth, fullHeight - cropPx)
                invalidateOutline()
                val s = 1f + (expandScale - 1f) * t
                scaleX = s; scaleY = s
                translationY = slideUp * t
            }
        }
        val expandAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 400
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val t = it.animatedValue as Float
                // translationY goes from -735 to -700 while the scale returns to 1. In the
                // example, the band at rows 700 to 1300 ends at 0 to 600, the top of the
                // container.
                translationY = slideUp + (-cropPerSide - slideUp) * t
                val s = expandScale + (1f - expandScale) * t
                scaleX = s; scaleY = s
            }
        }
        // Crop runs first (350 ms), then expand (400 ms); the end listener fires once after both.
        transitionAnim = AnimatorSet().apply {
            playSequentially(cropAnim, expandAnim)
            addListener(object : android.animation.AnimatorListenerAdapter() {
                private var canceled = false

                override fun onAnimationCancel(animation: android.animation.Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: android.animation.Animator) {
                    transitionAnim = null
                    if (canceled) return
                    // 先通知关闭回调
                    notifyTransitionEnd()
                    // 延迟 5s 再移除
                    postDelayed({
                        // The strip stays visible for 5 s after listeners are told, then its views
                        // and transforms are reset.
                        hideInternal()
                    }, 5000)
                }
            })
            start()
        }
    }

    private fun notifyTransitionEnd() {
        // isAttached goes false here, so a later detach does not send a second dismissal.
        isAttached = false
        isTransitioning = false
        adView?.removeLifecycleOwner()
        val videoPath = homeSplashVideo
        val videoRoute = homeSplashRoute
        homeSplashVideo = null
        homeSplashRoute = null
        adView = null
        notifyDismissed(videoPath, videoRoute)
    }

    private fun hideInternal() {
        // Already hidden means already reset; also covers hideContainer racing the 5 s timer.
        if (visibility == GONE) return
        visibility = GONE
        removeAllViews()
        clipBounds = null
        clipToOutline = false
        translationY = 0f
        alpha = 1f
        scaleX = 1f; scaleY = 1f
    }

    private fun removeImmediate() {
        // A second call sends no further dismissal and only clears the animation flag.
        if (!isAttached) {
            isTransitioning = false
            return
        }
        isAttached = false
        isTransitioning = false
        transitionAnim?.cancel()
        transitionAnim = null
        startDelayJob?.cancel()
        startDelayJob = null
        delayedAdid = null
        adView?.removeLifecycleOwner()
        visibility = GONE
        removeAllViews()
        clipBounds = null
        clipToOutline = false
        translationY = 0f
        alpha = 1f
        scaleX = 1f; scaleY = 1f
        val videoPath = homeSplashVideo
        val videoRoute = homeSplashRoute
        homeSplashVideo = null
        homeSplashRoute = null
        adView = null
        notifyDismissed(videoPath, videoRoute)
    }

    /**
     * Listeners are one-shot: the callback is cleared before it is invoked, so the callback can
     * register a new listener without losing it.
     */
    private fun notifyDismissed(videoPath: String?, videoRoute: String?) {
        val callback = onSplashDismissed
        if (callback != null) {
            setOnSplashDismissed(null)
            callback.invoke(videoPath, videoRoute)
        } else {
            pendingDismissedEvent = Pair(videoPath, videoRoute)
            hasDismissedEvent = true
        }
    }

    private fun navigate(uriStr: String) {
        try {
            // Without a registered navigator the tap does nothing; parse or open errors are caught
            // and only printed.
            val navigator = DRouter.build(INavigator::class.java).service
            if (navigator != null) {
                val uri = android.net.Uri.parse(uriStr)
                navigator.openPage(context, uri)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
