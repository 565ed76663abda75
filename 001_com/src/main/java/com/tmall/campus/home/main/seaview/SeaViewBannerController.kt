/*
 * Drives the home page's sea-view banner: a large banner slides down from above, pushes clTopView,
 * ivHomeTopBg and refreshLayout down, then shrinks into the ivSeaviewSmall thumbnail. Two popup
 * sources feed it through HomePopupScheduler. splashSource plays the dynamic splash video that
 * SplashAdContainerView hands over when the splash is dismissed. seaViewBigSource shows the big
 * image banner queued by onBannerData. Both share the expand animation and the drag-follow wiring,
 * plus a collapse path that seaViewCollapsing guards and that is deferred through pendingCollapse
 * while a drag is active. setupSplashCallbacks must run before splash events arrive, and release
 * detaches those callbacks.
 */
package com.tmall.campus.home.main.seaview

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.SplashAdContainerView
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.home.main.bean.SeaViewBannerInfo
import com.tmall.campus.home.main.bean.SplashSceneEndEvent
import com.tmall.campus.home.main.ui.SeaViewBannerView
import com.tmall.campus.home.main.ui.SeaViewGestureLayout
import com.tmall.campus.home.popup.schedule.HomePopupScheduler
import com.tmall.campus.home.popup.schedule.IPopupSource
import com.tmall.campus.home.popup.schedule.PopupPriority
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.FixedSmartRefreshLayout
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.UserKVPreferences
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.isAlive
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * currentBanner is read each time a fallback thumbnail is needed, so it must return the latest
 * banner data; navigate receives the host context and a jump URL or route.
 */
internal class SeaViewBannerController(
    private val host: Fragment,
    private val seaViewBannerView: SeaViewBannerView,
    private val gestureLayout: SeaViewGestureLayout,
    private val ivSeaviewSmall: ImageView,
    private val clTopView: View,
    private val ivHomeTopBg: View,
    private val refreshLayout: FixedSmartRefreshLayout,
    private val currentBanner: () -> SeaViewBannerInfo?,
    private val navigate: (Context, String) -> Unit
) {
    /**
     * Set once the first usable banner or a splash sea view has been handled; after that,
     * onBannerData only updates the queued big banner or the thumbnail instead of running the
     * cold-start flow again.
     */
    private var hasHandledSeaViewColdStart = false

    /**
     * True while a dynamic splash scene owns the sea view. The setter sends SplashSceneEndEvent
     * only on a true-to-false change, so assigning false when it is already false sends nothing.
     */
    private var isSplashDynamicScene = false
        set(value) {
            val ended = field && !value
            field = value
            if (ended) {
                LiveEventBus.send(SplashSceneEndEvent())
            }
        }

    /**
     * Big banner waiting for seaViewBigSource.show, which consumes and clears it; setting it to
     * null beforehand makes that show finish at once.
     */
    private var pendingBigBanner: SeaViewBannerInfo? = null
    /**
     * Video path and jump URL saved from the splash dismissal and consumed once by
     * splashSource.show.
     */
    private var pendingSplashVideo: Pair<String, String?>? = null
    /**
     * onFinish passed to seaViewBigSource.show, held until the end of the big-banner collapse
     * animation.
     */
    private var seaViewBigFinishCallback: (() -> Unit)? = null
    /**
     * Collapse deferred while a drag gesture is active; the gesture-end listener from
     * setupDragFollow runs it, and every collapse or teardown clears it.
     */
    private var pendingCollapse: (() -> Unit)? = null
    /**
     * Guards both collapse paths against re-entry during the 300 ms shrink, and stops drag
     * progress from moving content while collapsing.
     */
    private var seaViewCollapsing = false

    /**
     * With no pending splash ad, SPLASH_DYNAMIC is resolved at once without a source; otherwise
     * the scene flag is raised so compensateSeaViewSmallIfNeeded leaves the thumbnail alone until
     * the splash outcome is known.
     */
    fun setupSplashCallbacks() {
        if (!SplashAdContainerView.hasPendingAd()) {
            HomePopupScheduler.resolve(PopupPriority.SPLASH_DYNAMIC)
        } else {
            isSplashDynamicScene = true
        }
        // A non-null video path on attach means the splash will hand its video to the sea view, so
        // the banner is expanded ahead of time; the video itself plays later through splashSource.
        SplashAdContainerView.setOnSplashAttached { videoPath, _ ->
            if (!host.isAlive() || videoPath == null) return@setOnSplashAttached
            prepareSplashDynamicSeaView()
        }
        // With a video, the queued big banner is dropped and SPLASH_DYNAMIC is resolved with
        // splashSource, which plays the saved video. Without one, the scene ends here: an expanded
        // banner collapses, and otherwise the thumbnail is shown from the current banner if it is
        // still available.
        SplashAdContainerView.setOnSplashDismissed { videoPath, jumpUrl ->
            if (!host.isAlive()) return@setOnSplashDismissed
            if (videoPath != null) {
                isSplashDynamicScene = true
                pendingSplashVideo = videoPath to jumpUrl
                pendingBigBanner = null
                HomePopupScheduler.resolve(PopupPriority.SEAVIEW_BIG)
                HomePopupScheduler.resolve(PopupPriority.SPLASH_DYNAMIC, splashSource)
            } else {
                isSplashDynamicScene = false
                SplashAdContainerView.hideContainer()
                // After a dynamic splash that carried a sea view, a queued big banner is discarded
                // so the image banner does not follow the splash.
                if (SplashAdContainerView.isDynamicSplashShown() && SplashAdContainerView.isDynamicSplashWithSeaView()) {
                    pendingBigBanner = null
                }
                if (seaViewBannerView.visibility == View.VISIBLE) {
                    collapseSplashDynamicSeaView()
                } else {
                    showSeaViewSmall(currentBanner()?.takeIf { it.isSeaViewAvailable() })
                }
                HomePopupScheduler.resolve(PopupPriority.SPLASH_DYNAMIC)
            }
        }
    }

    /**
     * Entry point for fresh banner data. Before the cold start is handled, unavailable info hides
     * everything. Info that cannot show big goes straight to the thumbnail, and only a showable
     * big banner is queued with seaViewBigSource. Each cold-start branch resolves SEAVIEW_BIG, and
     * only the last one passes a source.
     */
    fun onBannerData(info: SeaViewBannerInfo?) {
        if (hasHandledSeaViewColdStart) {
            if (pendingBigBanner != null) {
                // The earlier queued slot is kept but its data is swapped for the newer info, so
                // show() displays the latest banner.
                if (info != null && info.isSeaViewAvailable() && info.canShowBigBanner()) {
                    pendingBigBanner = info
                    return
                }
                pendingBigBanner = null
            }
            HomePopupScheduler.resolve(PopupPriority.SEAVIEW_BIG)
            // While the big banner is expanded, the thumbnail is left for its collapse to show.
            if (seaViewBannerView.visibility != View.VISIBLE) {
                showSeaViewSmall(info?.takeIf { it.isSeaViewAvailable() })
            }
            return
        }

        if (info == null || !info.isSeaViewAvailable()) {
            hideSeaView()
            refreshLayout.setEnableRefresh(true)
            HomePopupScheduler.resolve(PopupPriority.SEAVIEW_BIG)
            return
        }

        // Marked before the big-banner check so that later data takes the first branch above.
        hasHandledSeaViewColdStart = true
        if (!info.canShowBigBanner()) {
            showSeaViewSmall(info)
            refreshLayout.setEnableRefresh(true)
            HomePopupScheduler.resolve(PopupPriority.SEAVIEW_BIG)
            return
        }

        refreshLayout.setEnableRefresh(true)
        pendingBigBanner = info
        HomePopupScheduler.resolve(PopupPriority.SEAVIEW_BIG, seaViewBigSource)
    }

    /**
     * Lets the caller skip the cold-start flow, so later onBannerData calls only update the
     * thumbnail or a queued banner.
     */
    fun markColdStartHandled() {
        hasHandledSeaViewColdStart = true
    }

    /**
     * Only the splash callbacks are detached; banner views and the gesture layout keep their
     * current state.
     */
    fun release() {
        SplashAdContainerView.setOnSplashAttached(null)
        SplashAdContainerView.setOnSplashDismissed(null)
    }

    /**
     * Expands the banner from a translationY of minus dp_200 to zero while pushing the three
     * content views down by contentShiftDistance, all over 300 ms. Refresh is disabled and touch
     * is made full-screen so the banner's drag and swipe-up gestures work during the scene.
     */
    private fun prepareSplashDynamicSeaView() {
        hasHandledSeaViewColdStart = true
        disableRefresh()
        hideSeaViewSmall()
        seaViewCollapsing = false
        seaViewBannerView.setFullScreenTouch(true)
        seaViewBannerView.setTouchEnabled(true)
        setupDragFollow()

        val bannerHeight = Resource.getDimens(R.dimen.dp_200)
        val shiftDistance = contentShiftDistance()
        seaViewBannerView.translationY = -bannerHeight
        clTopView.translationY = 0f
        ivHomeTopBg.translationY = 0f
        refreshLayout.translationY = 0f
        seaViewBannerView.visible()

        seaViewBannerView.animate().translationY(0f).setDuration(300).start()
        clTopView.animate().translationY(shiftDistance).setDuration(300).start()
        ivHomeTopBg.animate().translationY(shiftDistance).setDuration(300).start()
        refreshLayout.animate().translationY(shiftDistance).setDuration(300).start()
    }

    private fun playSplashDynamicOnSeaView(
        videoPath: String,
        jumpUrl: String?,
        onFinish: () -> Unit
    ) {
        // Used by the fourth callback below: after hiding the splash container it waits this many
        // milliseconds, then collapses.
        val bannerDuration = CampusAd.dynamicBannerDuration.toLong()

        setupDragFollow()
        // A swipe-up drops any deferred collapse first, since it collapses right away.
        seaViewBannerView.setOnSwipeUpCollapse {
            pendingCollapse = null
            if (host.isAlive()) {
                collapseSplashDynamicSeaView(onFinish)
            }
        }

        seaViewBannerView.playSplashVideo(
            videoPath,
            jumpUrl,
            {
                if (host.isAlive()) {
                    collapseSplashDynamicSeaView(onFinish)
                }
            },
            {
                SplashAdContainerView.hideContainer()
                // host.isAlive is checked again after the delay because the fragment can be gone
                // by then.
                host.launch(Dispatchers.Main) {
                    delay(bannerDuration)
                    if (!host.isAlive()) return@launch
                    collapseSplashDynamicSeaView(onFinish)
                }
            },
            {
                skipSplashDynamicSeaView(onFinish)
            },
            false
        )
    }

    /**
     * Tears the scene down without animation: stops the video, hides and resets the banner,
     * returns the content to zero offset and re-enables refresh. The thumbnail receives null, so
     * only the splash's own sea-view resource can still show it.
     */
    private fun skipSplashDynamicSeaView(onFinish: (() -> Unit)?) {
        isSplashDynamicScene = false
        seaViewBannerView.stopSplashVideo()
        seaViewBannerView.gone()
        seaViewBannerView.translationY = 0f
        seaViewBannerView.setFullScreenTouch(false)
        releaseGestureLayout()
        seaViewBannerView.setOnDragProgress(null)
        seaViewBannerView.setOnGestureEnd(null)
        seaViewBannerView.setOnSwipeUpCollapse(null)
        pendingCollapse = null
        clTopView.translationY = 0f
        ivHomeTopBg.translationY = 0f
        refreshLayout.translationY = 0f
        refreshLayout.setEnableRefresh(true)
        showSeaViewSmall(null)
        onFinish?.invoke()
    }

    /**
     * Collapse for the splash scene. If the banner is already hidden, the scene just ends and
     * onFinish runs; during a drag the call defers itself. Otherwise the banner shrinks towards
     * the thumbnail while the content returns to zero. Cleanup waits for refreshLayout's end
     * action, because all three 300 ms animations finish together.
     */
    private fun collapseSplashDynamicSeaView(onFinish: (() -> Unit)? = null) {
        if (seaViewCollapsing) return
        if (seaViewBannerView.visibility != View.VISIBLE) {
            isSplashDynamicScene = false
            onFinish?.invoke()
            return
        }
        // A drag is in progress: collapse once the gesture ends
        if (seaViewBannerView.isGestureActive) {
            pendingCollapse = { collapseSplashDynamicSeaView(onFinish) }
            return
        }
        seaViewCollapsing = true
        seaViewBannerView.setTouchEnabled(false)
        releaseGestureLayout()
        // The thumbnail is shown first so shrinkBannerToSmall can read its position and size as
        // the target.
        showSeaViewSmall(currentBanner()?.takeIf { it.isSeaViewAvailable() })
        shrinkBannerToSmall()
        clTopView.animate().translationY(0f).setDuration(300).start()
        ivHomeTopBg.animate().translationY(0f).setDuration(300).start()
        refreshLayout.animate()
            .translationY(0f)
            .setDuration(300)
            .withEndAction {
                // The transform is reset after hiding so the next expansion starts from unit scale
                // and zero offset.
                seaViewBannerView.stopSplashVideo()
                seaViewBannerView.gone()
                resetBannerTransform()
                seaViewBannerView.setFullScreenTouch(false)
                seaViewBannerView.setTouchEnabled(true)
                seaViewBannerView.setOnDragProgress(null)
                seaViewBannerView.setOnGestureEnd(null)
                seaViewBannerView.setOnSwipeUpCollapse(null)
                pendingCollapse = null
                refreshLayout.setEnableRefresh(true)
                isSplashDynamicScene = false
                onFinish?.invoke()
            }
            .start()
    }

    /**
     * Shows the thumbnail only when nothing else owns that area: no splash scene, no expanded
     * banner and no thumbnail already visible.
     */
    fun compensateSeaViewSmallIfNeeded() {
        if (isSplashDynamicScene) return
        if (seaViewBannerView.visibility == View.VISIBLE) return
        if (ivSeaviewSmall.getVisibility() == View.VISIBLE) return
        showSeaViewSmall(currentBanner()?.takeIf { it.isSeaViewAvailable() })
    }

    /**
     * True when now lies within startTime..endTime inclusive, the app version is not below
     * minVersion, and at least one image URL is set. The clock is read on every call, so the
     * result can change between calls.
     */
    private fun SeaViewBannerInfo.isSeaViewAvailable(): Boolean {
        val now = System.currentTimeMillis()
        val inTimeRange = now in startTime..endTime
        return inTimeRange && !isVersionLower(minVersion) &&
            (!bigImageUrl.isNullOrEmpty() || !smallImageUrl.isNullOrEmpty())
    }

    /**
     * Requires a big image. Logged-out users always qualify; logged-in users qualify while the
     * stored count is below showLimit, so a count of 2 with a limit of 3 passes and a count of 3
     * does not.
     */
    private fun SeaViewBannerInfo.canShowBigBanner(): Boolean {
        if (bigImageUrl.isNullOrEmpty()) return false
        return !UserCenter.isLoginSync() || getSeaViewExposureCount(this) < showLimit
    }

    /**
     * The saved video is cleared before use, so each dismissal plays it at most once. With nothing
     * saved or the host gone, the scene ends and onFinish runs at once. The banner is expanded
     * here only if onSplashAttached has not already done so.
     */
    private val splashSource = object : IPopupSource {
        override val priority: PopupPriority = PopupPriority.SPLASH_DYNAMIC

        override fun show(onFinish: () -> Unit) {
            val video = pendingSplashVideo
            pendingSplashVideo = null
            if (video == null || !host.isAlive()) {
                isSplashDynamicScene = false
                onFinish()
                return
            }
            if (seaViewBannerView.visibility != View.VISIBLE) {
                prepareSplashDynamicSeaView()
            }
            playSplashDynamicOnSeaView(video.first, video.second, onFinish)
        }
    }

    /**
     * Also finishes immediately once the fragment state is saved, so no big banner starts after
     * onSaveInstanceState.
     */
    private val seaViewBigSource = object : IPopupSource {
        override val priority: PopupPriority = PopupPriority.SEAVIEW_BIG

        override fun show(onFinish: () -> Unit) {
            val banner = pendingBigBanner
            pendingBigBanner = null
            if (banner == null || !host.isAlive() || host.isStateSaved) {
                onFinish()
            } else {
                showSeaViewBig(banner, onFinish)
            }
        }
    }

    /**
     * Moves the big banner onto the thumbnail's rectangle around top-left pivots: it translates to
     * the thumbnail's left and top and scales by thumbnail size over banner width and dp_200. A
     * 1080 px banner with dp_200 of 600 px and a 270 by 150 thumbnail gives scales of 0.25 and
     * 0.25. When any size is unknown, it just slides up by dp_200.
     */
    private fun shrinkBannerToSmall(afterLayout: Boolean = false) {
        val dy = -Resource.getDimens(R.dimen.dp_200)
        val bannerWidth = seaViewBannerView.width.toFloat()
        val smallWidth = ivSeaviewSmall.width.takeIf { it > 0 }?.toFloat()
            ?: ivSeaviewSmall.layoutParams.width.toFloat()
        val smallHeight = ivSeaviewSmall.height.takeIf { it > 0 }?.toFloat()
            ?: ivSeaviewSmall.layoutParams.height.toFloat()
        if (bannerWidth <= 0f || smallWidth <= 0f || smallHeight <= 0f) {
            seaViewBannerView.animate().translationY(dy).setDuration(300).start()
            return
        }
        // Here the size came only from layoutParams, so left and top are not valid yet. It retries
        // once after the thumbnail's next pre-draw, or slides up if it has already retried or the
        // thumbnail is not visible.
        if (ivSeaviewSmall.width <= 0) {
            if (afterLayout || ivSeaviewSmall.getVisibility() != View.VISIBLE) {
                seaViewBannerView.animate().translationY(dy).setDuration(300).start()
            } else {
                ivSeaviewSmall.doOnPreDraw { shrinkBannerToSmall(afterLayout = true) }
            }
            return
        }
        val tx = ivSeaviewSmall.left.toFloat()
        val ty = ivSeaviewSmall.top.toFloat()
        val sx = smallWidth / bannerWidth
        val sy = smallHeight / Resource.getDimens(R.dimen.dp_200)
        seaViewBannerView.pivotX = 0f
        seaViewBannerView.pivotY = 0f
        seaViewBannerView.animate()
            .translationX(tx)
            .translationY(ty)
            .scaleX(sx)
            .scaleY(sy)
            .setDuration(300)
            .start()
    }

    /**
     * Banner height minus dp_41; for example, dp_200 of 600 px and dp_41 of 123 px give a 477 px
     * shift.
     */
    private fun contentShiftDistance(): Float {
        return Resource.getDimens(R.dimen.dp_200) - Resource.getDimens(R.dimen.dp_41)
    }

    /**
     * The key uses activityId first, then bigImageUrl, then a fixed fallback, so all banners with
     * neither share one counter.
     */
    private fun seaViewExposureKey(banner: SeaViewBannerInfo): String {
        return "seaview_big_exposure_${banner.activityId ?: banner.bigImageUrl ?: "default"}"
    }

    private fun getSeaViewExposureCount(banner: SeaViewBannerInfo): Int {
        return UserKVPreferences.get(seaViewExposureKey(banner), 0)
    }

    /**
     * Read-then-write increment of the per-banner count kept in UserKVPreferences.
     */
    private fun increaseSeaViewExposure(banner: SeaViewBannerInfo) {
        val key = seaViewExposureKey(banner)
        UserKVPreferences.put(key, getSeaViewExposureCount(banner) + 1)
    }

    /**
     * Compares dot-separated versions numerically, part by part, counting missing or non-numeric
     * parts as 0. For example, 2.10 against 2.9 compares 10 with 9 and returns false, and 2.1
     * against 2.1.0 compares equal and also returns false.
     */
    private fun isVersionLower(min: String?): Boolean {
        if (min.isNullOrEmpty()) return false

        val curr = AppInfo.appVersionName.split(".")
        val req = min.split(".")

        for (i in 0 until maxOf(curr.size, req.size)) {
            val currPart = curr.getOrNull(i)?.toIntOrNull() ?: 0
            val reqPart = req.getOrNull(i)?.toIntOrNull() ?: 0

            when {
                currPart < reqPart -> return true
                currPart > reqPart -> return false
            }
        }
        return false
    }

    /**
     * Installs the detail-tap and swipe-up handlers and runs the same expand animation as the
     * splash scene. It logs an exposure, counts it only for logged-in users as canShowBigBanner
     * expects, and schedules an automatic collapse after 3300 ms. onFinish is held in
     * seaViewBigFinishCallback so whichever collapse completes can call it.
     */
    private fun showSeaViewBig(banner: SeaViewBannerInfo, onFinish: () -> Unit) {
        seaViewBigFinishCallback = onFinish
        seaViewBannerView.setImage(banner.bigImageUrl)
        seaViewBannerView.setOnEnterDetail {
            Logger.viewClick("Page_Home", BlockEnum.HOME_SEAVIEW_BIG.block, UTDataUtil.getArgsData(null, banner))
            banner.jumpUrl?.takeIf { it.isNotEmpty() }?.let { host.context?.let { ctx -> navigate(ctx, it) } }
            collapseSeaViewBig(banner)
        }
        seaViewBannerView.setOnSwipeUpCollapse {
            pendingCollapse = null
            collapseSeaViewBig(banner)
        }
        setupDragFollow()
        disableRefresh()
        hideSeaViewSmall()
        seaViewBannerView.setFullScreenTouch(true)
        seaViewBannerView.setTouchEnabled(true)
        seaViewCollapsing = false

        val bannerHeight = Resource.getDimens(R.dimen.dp_200)
        val shiftDistance = contentShiftDistance()
        seaViewBannerView.translationY = -bannerHeight
        clTopView.translationY = 0f
        ivHomeTopBg.translationY = 0f
        refreshLayout.translationY = 0f
        seaViewBannerView.visible()

        seaViewBannerView.animate().translationY(0f).setDuration(300).start()
        clTopView.animate().translationY(shiftDistance).setDuration(300).start()
        ivHomeTopBg.animate().translationY(shiftDistance).setDuration(300).start()
        refreshLayout.animate().translationY(shiftDistance).setDuration(300).start()

        Logger.customExposure(
            "Page_Home",
            "Page_Home_${BlockEnum.HOME_SEAVIEW_BIG.block}",
            "0",
            UTDataUtil.getArgsData(null, banner)
        )
        if (UserCenter.isLoginSync()) {
            increaseSeaViewExposure(banner)
        }

        // If a collapse is running or done, this later call returns early.
        host.launch(Dispatchers.Main) {
            delay(3300L)
            collapseSeaViewBig(banner)
        }
    }

    /**
     * Unlike the splash collapse, an already hidden banner returns without invoking anything; the
     * finish callback runs only at the end of the animation.
     */
    private fun collapseSeaViewBig(banner: SeaViewBannerInfo) {
        if (seaViewCollapsing) return
        if (seaViewBannerView.visibility != View.VISIBLE) return
        // A drag is in progress: collapse once the gesture ends
        if (seaViewBannerView.isGestureActive) {
            pendingCollapse = { collapseSeaViewBig(banner) }
            return
        }
        seaViewCollapsing = true
        seaViewBannerView.setTouchEnabled(false)
        releaseGestureLayout()
        showSeaViewSmall(banner)
        shrinkBannerToSmall()
        clTopView.animate().translationY(0f).setDuration(300).start()
        ivHomeTopBg.animate().translationY(0f).setDuration(300).start()
        refreshLayout.animate()
            .translationY(0f)
            .setDuration(300)
            .withEndAction {
                seaViewBannerView.gone()
                resetBannerTransform()
                seaViewBannerView.setFullScreenTouch(false)
                seaViewBannerView.setTouchEnabled(true)
                seaViewBannerView.setOnDragProgress(null)
                seaViewBannerView.setOnGestureEnd(null)
                seaViewBannerView.setOnSwipeUpCollapse(null)
                pendingCollapse = null
                refreshLayout.setEnableRefresh(true)
                // The field is cleared before invoking, so the callback runs at most once.
                val callback = seaViewBigFinishCallback
                seaViewBigFinishCallback = null
                callback?.invoke()
            }
            .start()
    }

    private fun resetBannerTransform() {
        seaViewBannerView.translationX = 0f
        seaViewBannerView.translationY = 0f
        seaViewBannerView.scaleX = 1f
        seaViewBannerView.scaleY = 1f
    }

    private fun hideSeaViewSmall() {
        ivSeaviewSmall.gone()
    }

    /**
     * When a dynamic splash was shown and supplies its own sea-view resource, that resource takes
     * precedence over the banner. Otherwise a missing small image hides the thumbnail. Exposure is
     * logged only when the thumbnail goes from hidden to visible, so reloading a visible one does
     * not count again, and the click listener is replaced on every call.
     */
    private fun showSeaViewSmall(banner: SeaViewBannerInfo?) {
        if (SplashAdContainerView.isDynamicSplashShown() && showSplashSeaViewSmall()) {
            return
        }
        val smallImageUrl = banner?.smallImageUrl
        if (smallImageUrl.isNullOrEmpty()) {
            hideSeaViewSmall()
            return
        }
        val wasHidden = ivSeaviewSmall.getVisibility() != View.VISIBLE
        ivSeaviewSmall.load(smallImageUrl, radius = Resource.getDimens(R.dimen.dp_12).toInt(), transform = CenterCrop())
        ivSeaviewSmall.visible()
        if (wasHidden) exposeSeaViewSmall(UTDataUtil.getArgsData(null, banner))

        ivSeaviewSmall.setOnThrottleClickListener {
            Logger.viewClick("Page_Home", BlockEnum.HOME_SEAVIEW_SMALL.block, UTDataUtil.getArgsData(null, banner))
            banner?.jumpUrl?.takeIf { it.isNotEmpty() }?.let { host.context?.let { ctx -> navigate(ctx, it) } }
        }
    }

    private fun exposeSeaViewSmall(args: Map<String, String>) {
        Logger.customExposure(
            "Page_Home",
            "Page_Home_${BlockEnum.HOME_SEAVIEW_SMALL.block}",
            "0",
            args
        )
    }

    /**
     * Prefers the local image path from CampusAd and falls back to the resource URL. Returns false
     * without touching the view when there is no resource or URL.
     */
    private fun showSplashSeaViewSmall(): Boolean {
        val resource = CampusAd.getSeaViewSmallResource()
        val imageUrl = resource?.url
        if (resource == null || imageUrl.isNullOrEmpty()) return false

        val displayUrl = CampusAd.getSeaViewSmallImagePath() ?: imageUrl
        val wasHidden = ivSeaviewSmall.getVisibility() != View.VISIBLE
        ivSeaviewSmall.load(displayUrl, radius = Resource.getDimens(R.dimen.dp_12).toInt(), transform = CenterCrop())
        ivSeaviewSmall.visible()
        if (wasHidden) exposeSeaViewSmall(UTDataUtil.getArgsData(null, resource))
        ivSeaviewSmall.setOnThrottleClickListener {
            Logger.viewClick("Page_Home", BlockEnum.HOME_SEAVIEW_SMALL.block, UTDataUtil.getArgsData(null, resource))
            resource.route?.takeIf { it.isNotEmpty() }?.let { host.context?.let { ctx -> navigate(ctx, it) } }
        }
        return true
    }

    /**
     * Forwards drag events from gestureLayout to the banner and moves the pushed content by the
     * drag offset. A dy of exactly 0 eases the content back to the expanded offset over 150 ms;
     * any other value places it directly. When the gesture ends, a collapse deferred during the
     * drag runs.
     */
    private fun setupDragFollow() {
        gestureLayout.setOnDragEvent { ev -> seaViewBannerView.handleDragEvent(ev) }
        gestureLayout.setGestureEnabled(true)

        val shiftDistance = contentShiftDistance()
        seaViewBannerView.setOnDragProgress { dy ->
            if (!seaViewCollapsing) {
                if (dy == 0f) {
                    clTopView.animate().translationY(shiftDistance).setDuration(150).start()
                    ivHomeTopBg.animate().translationY(shiftDistance).setDuration(150).start()
                    refreshLayout.animate().translationY(shiftDistance).setDuration(150).start()
                } else {
                    clTopView.translationY = shiftDistance + dy
                    ivHomeTopBg.translationY = shiftDistance + dy
                    refreshLayout.translationY = shiftDistance + dy
                }
            }
        }
        seaViewBannerView.setOnGestureEnd {
            pendingCollapse?.let {
                pendingCollapse = null
                it()
            }
        }
    }

    /**
     * Resets any refresh state immediately before pull-to-refresh is disabled.
     */
    private fun disableRefresh() {
        refreshLayout.resetRefreshImmediately()
        refreshLayout.setEnableRefresh(false)
    }

    /**
     * Passing null leaves the thumbnail visible only when the dynamic splash supplies its own
     * resource.
     */
    private fun hideSeaView() {
        seaViewBannerView.gone()
        showSeaViewSmall(null)
    }

    /**
     * Interception is disabled first, then the drag forwarder is dropped.
     */
    private fun releaseGestureLayout() {
        gestureLayout.setGestureEnabled(false)
        gestureLayout.setOnDragEvent(null)
    }

    companion object
}
