/*
 * Shows one splash ad from an AdResource. It inflates its layout into the given parent and shows
 * the resource picked by index: a video plays over the image, and any other type loads as an
 * image, each from a cached file. It then reports exposure and clicks, shows the ad tag, and runs
 * a countdown that ends the splash. Three flags decide in the activity's lifecycle callbacks
 * whether resuming should dismiss the splash: isAdClick is set by a click, isAdInvoke by pause or
 * stop, and isCountDownEnd by the timer. Dismissal always goes through the skip or countdown-end
 * listener supplied by the host.
 */
package com.tmall.campus.ad

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.alibaba.fastjson.JSON
import com.taobao.orange.util.MD5Util
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.enums.AdModule
import com.tmall.campus.ad.manager.AdResourceManager
import com.tmall.campus.ad.miaozhen.MiaozhenTracker
import com.tmall.campus.ad.miaozhen.reportMiaoZhenClick
import com.tmall.campus.ad.miaozhen.reportMiaoZhenExposure
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.FileUtils

/**
 * Built through the four-argument constructor, whose context must be a LifecycleOwner or the cast
 * there throws.
 */
@SuppressLint("ViewConstructor")
class AdSplashView: ConstraintLayout {

    /**
     * Assigned in initView from the inflated layout, so initData and every callback depend on
     * initView having run first.
     */
    private lateinit var ivSplash: ImageView
    private lateinit var clSkip: ConstraintLayout
    private lateinit var tvCountdown: TextView
    private lateinit var clAdTag: ConstraintLayout

    private var onAdClickListener: ((route: String) -> Unit)? = null
    private var onAdSkipClickListener: (() -> Unit)? = null
    private var onAdCountDownEndListener: (() -> Unit)? = null
    private var onVideoPlayFailListener: (() -> Unit)? = null
    /**
     * Read inside the click handler at click time, so setting it after construction still takes
     * effect.
     */
    private var fallbackClickRoute: String? = null
    /**
     * Non-null only when a video resource had a cached file to play.
     */
    private var videoView: VideoView? = null

    /**
     * Cancelled and nulled on skip, or on a pause caused by an ad click, so that onFinish cannot
     * fire afterwards.
     */
    private var countDownTimer: CountDownTimer? = null
    private var observer: LifecycleObserver? = null
    // 广告是否被点击
    private var isAdClick = false
    // 页面是否已暂停或停止
    private var isAdInvoke = false
    // 倒计时结束
    private var isCountDownEnd = false

    fun setOnSplashClickListener(listener: ((route: String) -> Unit)?) {
        onAdClickListener = listener
    }

    fun setOnAdSkipClickListener(listener: (() -> Unit)?) { onAdSkipClickListener = listener }

    /** Called when the countdown ends; without it the skip listener is called, as before. */
    fun setOnAdCountDownEndListener(listener: (() -> Unit)?) { onAdCountDownEndListener = listener }

    fun setOnVideoPlayFailListener(listener: (() -> Unit)?) { onVideoPlayFailListener = listener }

    /** Route opened on a click when the resource has none of its own. */
    fun setFallbackClickRoute(route: String?) { fallbackClickRoute = route }

    /** Pauses the video of a dynamic (video) splash, if one plays. */
    fun pauseVideoIfDynamic() { videoView?.takeIf { it.isPlaying }?.pause() }

    /** A "video" resource plays its downloaded file over the image; a missing file or a player error reports a failure. */
    private fun playVideo(file: java.io.File?) {
        // The video is added to the image's parent, so without a ViewGroup parent nothing plays
        // and no failure is reported.
        val parent = ivSplash.parent as? ViewGroup ?: return
        if (file == null) { onVideoPlayFailListener?.invoke(); return }
        videoView = VideoView(context).apply {
            setOnErrorListener { _, _, _ -> onVideoPlayFailListener?.invoke(); true }
            setVideoPath(file.path)
            start()
        }
        // Inserted right after the image so it draws above it, with the image's width and height.
        parent.addView(videoView, parent.indexOfChild(ivSplash) + 1, ViewGroup.LayoutParams(ivSplash.layoutParams.width, ivSplash.layoutParams.height))
        // Forwards the click to the image, so a video click uses the same route, logging and click
        // report.
        videoView?.setOnClickListener { ivSplash.performClick() }
    }

    constructor(context: Context): super(context)

    /**
     * Inflates into parentView, not into this view; the views must exist before initData binds
     * data and starts the timer.
     */
    constructor(context: Context, parentView: ViewGroup, data: AdResourceCode.AdResource, index: Int) : this(context) {
        initView(context, parentView)
        initData(data, index)
        addLifecycleObserver(context as LifecycleOwner)
    }

    private fun addLifecycleObserver(owner: LifecycleOwner) {
        observer = object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                // Dismisses after returning from an opened ad, or when the timer finished while
                // paused. For example, pressing Home with two seconds left lets onFinish run while
                // isAdInvoke is true, so only this resume ends the splash.
                if (isAdClick || (isAdInvoke && isCountDownEnd)){
                    tvCountdown.text = String.format(Resource.getString(R.string.ad_countdown), "0")
                    onAdSkipClickListener?.invoke()
                }
                // Cleared so that a countdown finishing in the foreground dismisses directly in
                // onFinish.
                isAdInvoke = false
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                // Stops the timer only when a click caused the pause; otherwise the countdown
                // keeps running in the background.
                if (isAdClick) {
                    countDownTimer?.cancel()
                    countDownTimer = null
                }
                isAdInvoke = true
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop() {
                isAdInvoke = true
            }

        }
        owner.lifecycle.addObserver(observer!!)
    }

    private fun initView(context: Context, parentView: ViewGroup) {
        // Clears whatever the parent held before the splash layout is added.
        parentView.removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.view_ad_splash, parentView, true).also {
            ivSplash = it.findViewById(R.id.iv_splash)
            clAdTag = it.findViewById(R.id.cl_ad_tag)
            clSkip = it.findViewById(R.id.cl_skip)
            tvCountdown = it.findViewById(R.id.tv_skip_countdown)
        }
    }

    private fun initData(data: AdResourceCode.AdResource, index: Int) {

        var curResData: AdResourceCode.ResourceData? = null

        if (!data.resources.isNullOrEmpty()) {
            // 判断一下是否本地已经存在
            try {
                // An index out of range throws into the catch below, leaving no image and no click
                // handler, while the timer still starts.
                data.resources?.get(index)?.let { resourceData ->
                    curResData = resourceData
                    resourceData.url?.let { url ->
                        val md5 = MD5Util.md5(url)
                        val file = FileUtils.findFile(AdResourceManager.AD_BASE_PATH, md5)
                        // Only the exact type "video" plays; any other value, including null, is
                        // loaded as an image.
                        if (resourceData.type == TYPE_VIDEO) playVideo(file) else file?.let {
                            ivSplash.load(it)
                        }
                    }

                    ivSplash.setOnThrottleClickListener {
                        (resourceData.route ?: fallbackClickRoute)?.let {
                            isAdClick = true
                            onAdClickListener?.invoke(it)
                            Logger.viewClick(
                                pageName = AdModule.OPEN_SCREEN_ADS.module,
                                viewName = BlockEnum.OPEN_SCREEN_ADS_DETAIL.block,
                                args = UTDataUtil.getArgsData(index = null, data = resourceData)
                            )
                        }
                        // 上报秒针点击
                        reportMiaoZhenClick(
                            eventId = MiaozhenTracker.EVENT_SPLASH_CLICK,
                            sourceData = JSON.toJSONString(resourceData),
                            activityId = resourceData.miaozhenActivityId,
                            spid = resourceData.miaozhenSpid,
                            isReport = resourceData.miaozhenStatistics
                        )
                    }

                    Logger.bindExposureTag(
                        view = ivSplash,
                        block = BlockEnum.OPEN_SCREEN_ADS.block,
                        viewId = "0",
                        args = BeanUtils.beanToMap(resourceData)
                    )
                    // 上报秒针曝光
                    reportMiaoZhenExposure(
                        eventId = MiaozhenTracker.EVENT_SPLASH_EXPOSURE,
                        sourceData = JSON.toJSONString(resourceData),
                        activityId = resourceData.miaozhenActivityId,
                        spid = resourceData.miaozhenSpid,
                        isReport = resourceData.miaozhenStatistics
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // toBooleanStrictOrNull accepts only the exact string "true", so null, "TRUE" or any other
        // value hides the tag.
        if (data.isShowAdTag?.toBooleanStrictOrNull() == true) {
            clAdTag.visible()
        } else {
            clAdTag.gone()
        }

        // The duration is in milliseconds, defaulting to 5000 when missing or non-numeric, with
        // 1000 added. For "3000" the timer runs about 4000 ms, and since the first tick's
        // remaining time is a little under 4000, integer division shows 3.
        countDownTimer = object : CountDownTimer(((data.duration?.toIntOrNull() ?: 5000)
            .plus(1000)).toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val time = millisUntilFinished / 1000
                tvCountdown.text = String.format(Resource.getString(R.string.ad_countdown), time.toString())
            }

            override fun onFinish() {
                isCountDownEnd = true
                // While paused or stopped, only the flag is set, and onResume performs the
                // dismissal.
                if (!isAdInvoke) {
                    (onAdCountDownEndListener ?: onAdSkipClickListener)?.invoke()
                    // Detached so that a later resume cannot call the skip listener a second time.
                    removeLifecycleOwner()
                }
            }
        }
        countDownTimer?.start()

        clSkip.setOnThrottleClickListener {
            // Stopping the timer here keeps onFinish from sending a second dismissal after the
            // skip.
            countDownTimer?.cancel()
            countDownTimer = null
            onAdSkipClickListener?.invoke()
            Logger.viewClick(
                pageName = AdModule.OPEN_SCREEN_ADS.module,
                viewName = BlockEnum.OPEN_SCREEN_ADS_SKIP_BUTTON.block,
                args = curResData?.let { UTDataUtil.getArgsData(index = null, data = it) }
            )
            // After skipping, no lifecycle event should act on this splash again.
            removeLifecycleOwner()
        }
    }

    /**
     * Uses this view's context as the owner; once observer is null, further calls do nothing.
     */
    fun removeLifecycleOwner() {
        observer?.let {
            (context as? LifecycleOwner)?.lifecycle?.removeObserver(it)
        }
        observer = null
    }

    companion object {
        /** Resource type of a video splash (a dynamic splash may carry one). */
        const val TYPE_VIDEO = "video"
    }
}
