/*
 * Chooses, loads and shows a splash ad at cold or hot start. The ad is either an operator ad whose
 * id comes from CampusAd, or an ATSplashAd from the ad SDK for one of three business types, and
 * the end of the display is reported through one callback. Callers first run initAdConfig to set
 * the split and hot-start flags and attach a lifecycle observer. Cold start then calls
 * showColdSplashAd, while hot start loads with loadHotSplashAd or loadAd and later calls
 * showHotSplashAd, with adIsValid available as a check in between. The SDK listeners, the
 * lifecycle observer and the skip handler share the flags isTimerFinish, mForceGoMain and
 * hotAdLoadFailed plus the cached takuSplashAd and hotAdid, and onAdDisplayEnd clears them through
 * reset before invoking the end listener.
 */
package com.tmall.campus.ad.ubixad.splashad.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.alibaba.fastjson.JSON
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashExListener
import com.didi.drouter.api.DRouter
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.ILauncher
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdTakuBizType
import com.tmall.campus.ad.enums.AdType
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.takuad.splashad.track.TakuSplashTracker
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker
import com.tmall.campus.ad.ubixad.splashad.utils.SplashAdHelper
import com.tmall.campus.ad.ubixad.splashad.utils.SplashAdUtil
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.safeResume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Singleton that also acts as a config listener; onConfigChanged reacts only to the hot-launch
 * interval key.
 */
object SplashAdManager : IConfigListener {

    const val TAG = "AdManager"
    const val ENABLE_DISPLAY_ADVERTISEMENT = "enable_ubix_display_advertisement" //是否开启优倍广告
    const val SHOW_UBIX_SPLASH_DAYCOUNTS = "show_ubix_splash_daycounts" //是否开启优倍广告每日最大显示次数

    /**
     * Fallback interval, used both at init and whenever a pushed config value does not parse as an
     * Int.
     */
    const val DEFAULT_HOT_LAUNCH_INTERVAL = 60
    const val ENABLE_ADVERTISEMENT_HOT_LAUNCH = "enable_advertisement_splash_hotLaunching"
    const val ADVERTISEMENT_HOT_LAUNCH_INTERVAL =
        "advertisement_splash_hotLaunching_interval"


    /**
     * Evaluated once when the object initializes: AppInfo.env equal to 0 selects the first id, and
     * any other value selects the second.
     */
    @JvmField
    val ADVERTISEMENT_BLOCK_ID: String =
        if (AppInfo.env == 0) "15001225" else "15001182"

    const val HOT_ADVERTISEMENT_BLOCK_ID: String = "15031340"

    /**
     * Hard-coded placement ids that findSplashId returns when AdConfigManager gives no configured
     * id for the chosen node.
     */
    const val TAKU_CF_HOT_ADVERTISEMENT_BLOCK_ID = "b1gilipj0loho9"
    const val TAKU_ZM_HOT_ADVERTISEMENT_BLOCK_ID = "b673d7914f3a74"
    const val TAKU_VOC_HOT_ADVERTISEMENT_BLOCK_ID = "b1gm69tss34c5u"
    const val TAKU_ZM_ADVERTISEMENT_BLOCK_ID = "b673d7914f3a74"
    const val TAKU_CF_ADVERTISEMENT_BLOCK_ID = "b1giliouoctjio"
    const val TAKU_VOC_ADVERTISEMENT_BLOCK_ID = "b1gm69tb4miv9p"

    /**
     * Set to true when the SDK ad is clicked or dismissed; together with mForceGoMain it lets
     * onResume finish a display that a dismiss could not end while the host was paused.
     */
    var isTimerFinish = false
    /**
     * True between ON_PAUSE and the next ON_RESUME; while it is true, onAdDismiss does not end the
     * display itself and leaves that to onResume.
     */
    var mForceGoMain = false
    /**
     * Marks a failed SDK load so adIsValid rejects the cached ad object; it is cleared by a fresh
     * successful load in loadTakuAd and by reset.
     */
    var hotAdLoadFailed = false

    /**
     * The single cached SDK ad. loadTakuAd reuses it instead of loading again while it is
     * non-null, showTakuAd shows it, and reset drops it.
     */
    @SuppressLint("StaticFieldLeak")
    private var takuSplashAd: ATSplashAd? = null

    private var adObserver: LifecycleObserver? = null
    /**
     * Operator ad id from CampusAd; when it is non-blank, showHotSplashAd shows it instead of an
     * SDK ad and adIsValid counts it as available.
     */
    private var hotAdid: String? = null

    /**
     * Host callbacks. The show listener receives the operator ad id, or the JSON of splashInfoMap
     * for SDK ads; each slot holds one callback, and setting a new one replaces the old.
     */
    private var onAdShowListener: ((String) -> Unit)? = null
    private var onAdClickListener: (() -> Unit)? = null
    private var onAdDisplayEndListener: (() -> Unit)? = null

    /**
     * Resolved through DRouter on first use; when it is null, onAdShow simply skips the launch
     * tracking.
     */
    val launcher: ILauncher? by lazy {
        DRouter.build(ILauncher::class.java).service
    }

    /**
     * When true, a finished load does not show the ad itself, and the caller shows it later
     * through showTakuAd or showHotSplashAd.
     */
    private var splitExecute = false    //是否分段执行：load ad 和 show ad
    private var hotLaunchIntervel = DEFAULT_HOT_LAUNCH_INTERVAL    //默认的热启间隔：60s

    fun getHotLaunchIntervel() = hotLaunchIntervel
    /**
     * Selects hot versus cold placement ids and play-count nodes. It also suppresses launch
     * tracking and keeps a load error from ending the display during a hot start.
     */
    private var isHotStart = false

    /**
     * Serialized to JSON and passed to the show listener each time an SDK ad is shown; nothing in
     * this object writes to it.
     */
    var splashInfoMap = HashMap<String, String>()

    /**
     * Runs once on first access to the object, so the interval is read from config before any
     * caller uses it.
     */
    init {
        init()
    }

    /**
     * Public so that callers can re-read the interval from config later.
     */
    fun init() {
        initData()
    }

    /**
     * Reads the stored interval and falls back to DEFAULT_HOT_LAUNCH_INTERVAL when no value is
     * stored.
     */
    private fun initData() {
        hotLaunchIntervel = ConfigUtils.readIntConfig(
            ADVERTISEMENT_HOT_LAUNCH_INTERVAL,
            DEFAULT_HOT_LAUNCH_INTERVAL
        )
    }


    /**
     * The observer is attached only for a non-null context and only while none is held, so
     * repeated calls do not stack observers; the context must be a LifecycleOwner for the cast.
     * Both flags are overwritten on every call, even with a null context, and must be set before
     * loading because the listeners and findSplashId read them.
     */
    fun initAdConfig(context: Context?, splitExecute: Boolean, isHotStart: Boolean) {
        if (null != context && adObserver == null) {
            adObserver = observeLifecycle()
            adObserver?.let {
                (context as LifecycleOwner).lifecycle.addObserver(it)
            }
        }

        this.splitExecute = splitExecute
        this.isHotStart = isHotStart
    }

    /**
     * Returns a fresh observer on each call. Example: a click sets isTimerFinish, the host pauses
     * so mForceGoMain becomes true, and a dismiss while paused therefore does not end the display;
     * on resume both flags are true, so onResume ends it.
     */
    fun observeLifecycle(): LifecycleObserver {
        return object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                if (mForceGoMain && isTimerFinish) {
                    onAdDisplayEnd()
                }

                // Cleared whether or not the display ended, so the next pause and resume cycle
                // starts from false.
                mForceGoMain = false
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                mForceGoMain = true
            }
        }
    }

    //销毁lifecycle observer
    fun clearAdObserver(owner: LifecycleOwner) {
        // Removes the observer from the given owner and forgets it, so the next initAdConfig
        // attaches a new one; it does nothing when no observer is held.
        adObserver?.let {
            owner.lifecycle.removeObserver(it)
            adObserver = null
        }
    }

    //加载并展示冷启动广告
    fun showColdSplashAd(context: Context, rootView: ViewGroup) {
        // An operator ad id wins. Otherwise the first matching SDK type in the order ZM, VOC,
        // CAMPUS is loaded with rootView, so it is shown once loaded unless splitExecute is set;
        // with no match the display ends at once.
        val adId = CampusAd.getAdid(AdType.SPLASH.type)
        if (adId.isNullOrBlank()) {
            val splashAdHelper = SplashAdHelper
            when {
                splashAdHelper.checkZMColdAd() -> loadTakuAd(
                    context,
                    rootView,
                    AdTakuBizType.ZM.type
                )
                splashAdHelper.checkVocColdAd() -> loadTakuAd(
                    context,
                    rootView,
                    AdTakuBizType.VOC.type
                )
                splashAdHelper.checkTakuColdAd() -> loadTakuAd(
                    context,
                    rootView,
                    AdTakuBizType.CAMPUS.type
                )
                else -> onAdDisplayEnd()
            }

        } else {
            showCampusAd(context, adId, rootView)
        }
    }

    //加载&缓存热启台网广告
    fun loadHotSplashAd(context: Context) {
        // Caches the operator id in hotAdid for showHotSplashAd, and starts an SDK load without a
        // rootView only when that id is blank, so nothing is shown yet. With no matching type,
        // hotAdLoadFailed is set after onAdDisplayEnd, so it stays true even though reset ran
        // inside that call.
        hotAdid = CampusAd.getAdid(AdType.SPLASH.type)
        if (hotAdid.isNullOrBlank()) {
            val splashAdHelper = SplashAdHelper
            when {
                splashAdHelper.checkZMHotAd() -> loadTakuAd(context, bizType = AdTakuBizType.ZM.type)
                splashAdHelper.checkVocHotAd() -> loadTakuAd(
                    context,
                    bizType = AdTakuBizType.VOC.type
                )
                splashAdHelper.checkTakuHotAd() -> loadTakuAd(
                    context,
                    bizType = AdTakuBizType.CAMPUS.type
                )
                else -> {
                    onAdDisplayEnd()
                    hotAdLoadFailed = true
                }
            }

        }
    }

    //展示热启动广告
    fun showHotSplashAd(context: Context, rootView: ViewGroup) {
        // Relies on state left by an earlier load. A non-blank hotAdid shows the operator ad;
        // otherwise, with the SDK switch on, the same ZM, VOC, CAMPUS order picks the type, and
        // showTakuAd ends the display if the cached ad is missing or not ready.
        if (!hotAdid.isNullOrBlank()) {
            SplashTracker.showOperateAd()
            showCampusAd(context, hotAdid!!, rootView)
        } else {
            SplashTracker.showProgramAd()
            if (SplashAdUtil.takuAdSwitch()) {
                val splashAdHelper = SplashAdHelper
                when {
                    splashAdHelper.checkZMHotAd() -> showTakuAd(
                        context,
                        rootView,
                        AdTakuBizType.ZM.type
                    )
                    splashAdHelper.checkVocHotAd() -> showTakuAd(
                        context,
                        rootView,
                        AdTakuBizType.VOC.type
                    )
                    splashAdHelper.checkTakuHotAd() -> showTakuAd(
                        context,
                        rootView,
                        AdTakuBizType.CAMPUS.type
                    )
                    else -> onAdDisplayEnd()
                }
            } else {
                onAdDisplayEnd()
            }
        }
    }

    //单次执行加载 ad
    suspend fun loadAd(context: Context) {
        // Suspends until the chosen SDK load settles, so a caller can await loading before
        // showing; unlike loadHotSplashAd it does not check for an operator id first.
        val splashAdHelper = SplashAdHelper
        when {
            splashAdHelper.checkZMHotAd() -> loadTakuAdSync(
                context,
                bizType = AdTakuBizType.ZM.type
            )
            splashAdHelper.checkVocHotAd() -> loadTakuAdSync(
                context,
                bizType = AdTakuBizType.VOC.type
            )
            // When nothing matches, the function returns without ending the display.
            splashAdHelper.checkTakuHotAd() -> loadTakuAdSync(
                context,
                bizType = AdTakuBizType.CAMPUS.type
            )
            else -> return
        }
    }

    //加载优倍广告
    fun loadCampusAd(adData: String): Boolean {
        // Asks CampusAd for an id from the given ad data and stores it in hotAdid, so a true
        // result makes showHotSplashAd and adIsValid use the operator ad.
        hotAdid = CampusAd.getAdid(AdType.SPLASH.type, adData = adData)    //获取广告id
        return !hotAdid.isNullOrBlank()
    }

    //显示优倍广告
    fun showCampusAd(context: Context, adid: String, rootView: ViewGroup) {
        // The skip handler is registered before show. A skip invokes the click listener and then
        // ends the display, and the show listener receives the raw ad id.
        setBarScreen(context)

        CampusAd.setOnAdSkipListener {
            onAdClickListener?.invoke()
            onAdDisplayEnd()
        }
        CampusAd.show(context, rootView, adid)

        onAdShowListener?.invoke(adid)
    }

    /**
     * 加载Taku开屏广告
     * @param bizType 广告业务类型
     **/
    fun loadTakuAd(
        context: Context,
        rootView: ViewGroup? = null,
        bizType: String = AdTakuBizType.CAMPUS.type
    ) {

        // With the switch off this returns without calling onAdDisplayEnd, so the end listener is
        // not invoked on this path.
        if (!SplashAdUtil.takuAdSwitch()) {
            return
        }

        // A cached ad short-circuits the load. At cold start with a rootView, the two flags are
        // cleared and the ad is shown at once; at hot start it returns and the ad waits for
        // showHotSplashAd.
        takuSplashAd?.let {
            if (!isHotStart) {
                rootView?.let {
                    mForceGoMain = false
                    isTimerFinish = false
                    showTakuAd(context, it)
                }
            }
            return
        }

        // Sets the hot or cold tracking module before any listener callback can fire.
        TakuSplashTracker.setTrackerModule(isHotStart) //固定设置

        val adStartTime = System.currentTimeMillis()   //广告加载开始时间

        val listener = object : ATSplashExListener {

            //开屏广告成功拉取到素材，如果不是超时返回的广告素材为缓存的开屏广告素材
            override fun onAdLoaded(isTimeout: Boolean) {
                // Only a fresh load clears hotAdLoadFailed and is tracked as a success; a load
                // flagged as a timeout ends the display instead of showing.
                if (!isTimeout) {
                    hotAdLoadFailed = false
                    TakuSplashTracker.loadAdSuccess(
                        "Taku Advertisement load success",
                        DecryptUtil.encryptUserId(AppInfo.getUtdid()).orEmpty(),
                        findSplashId(bizType)
                    )

                    // Logs elapsed milliseconds; for example, a load started at 1000 and loaded at
                    // 1850 logs 850.
                    Log.e(
                        TAG,
                        "Taku AdManager duration：${System.currentTimeMillis() - adStartTime}"
                    )

                    // In one-shot mode the ad is shown as soon as it loads, but only when a
                    // rootView was passed; the hot-start loads pass none.
                    if (!splitExecute) {
                        rootView?.let { showTakuAd(context, it, bizType) }
                    }
                } else {
                    onAdDisplayEnd()
                }
            }

            //开屏广告加载超时
            override fun onAdLoadTimeout() {
                onAdDisplayEnd()
            }

            //开屏广告请求失败
            override fun onNoAdError(adError: AdError) {
                // Sets hotAdLoadFailed so that adIsValid rejects this ad. At hot start the display
                // is not ended here, which leaves showHotSplashAd or adIsValid to handle the
                // missing ad.
                hotAdLoadFailed = true
                TakuSplashTracker.loadAdFailed(
                    "Taku Advertisement load failed: $adError",
                    findSplashId(bizType)
                )
                Logger.e(TAG, "Taku onError：" + adError.fullErrorInfo)
                if (!isHotStart) {
                    onAdDisplayEnd()
                }
            }

            //开屏广告展示成功
            override fun onAdShow(entity: ATAdInfo) {
                // Launch tracking runs only for cold-start shows.
                if (!isHotStart) {
                    launcher?.launchTracker()
                }

                TakuSplashTracker.showAdSuccess(
                    "Taku Advertisement show success：$entity",
                    findSplashId(bizType)
                )

                Logger.e(TAG, "Taku onAdShow success：$entity")
            }

            //开屏广告点击
            override fun onAdClick(adInfo: ATAdInfo?) {
                TakuSplashTracker.clickAd("Taku Advertisement click", findSplashId(bizType))
                // Marks the ad as finished so that, if the click pauses the host, onResume ends
                // the display.
                isTimerFinish = true
                onAdClickListener?.invoke()
            }

            //开屏广告消失
            override fun onAdDismiss(entity: ATAdInfo, splashAdExtraInfo: ATSplashAdExtraInfo) {
                // Dismiss type 99 is treated as a failed show. It ends the display here, then
                // falls through to the close tracking without ending the display again below.
                if (splashAdExtraInfo.dismissType == 99) {
                    TakuSplashTracker.showAdFailed(
                        "Taku Advertisement show failed：${splashAdExtraInfo}",
                        findSplashId(bizType),
                    )

                    Logger.e(TAG, "Taku show failed：${splashAdExtraInfo}")
                    onAdDisplayEnd()
                }

                // Dismiss type 2 is tracked as a skip; every other type, including 99, is tracked
                // as a close.
                if (splashAdExtraInfo.dismissType == 2) {
                    TakuSplashTracker.skipAd("Taku Advertisement skip", findSplashId(bizType))
                } else {
                    TakuSplashTracker.closeAd("Taku Advertisement dismiss", findSplashId(bizType))
                }
                if (splashAdExtraInfo.dismissType == 99) return

                // Without a pause in between, the dismiss ends the display directly; if the host
                // is paused, onResume does it later because isTimerFinish is now set.
                isTimerFinish = true

                if (!mForceGoMain) {
                    onAdDisplayEnd()
                }
            }

            //下载提示开屏广告
            override fun onDownloadConfirm(
                context: Context?,
                adInfo: ATAdInfo?,
                networkConfirmInfo: ATNetworkConfirmInfo?
            ) {
            }

            //开屏广告deeplink
            override fun onDeeplinkCallback(adInfo: ATAdInfo?, isSuccess: Boolean) {
            }
        }

        // Replaces the cached ad with a new SDK object that uses the application context and the
        // placement id for this business type and start kind; results arrive through the listener
        // above.
        takuSplashAd = ATSplashAd(
            AppInfo.application,
            findSplashId(bizType),
            listener
        )

        takuSplashAd!!.loadAd()
    }

    /**
     * Suspending form of loadTakuAd. It has no cached-ad shortcut and never touches
     * hotAdLoadFailed, and the value the coroutine resumes with is discarded, so callers only
     * learn that loading settled.
     */
    suspend fun loadTakuAdSync(
        context: Context,
        rootView: ViewGroup? = null,
        bizType: String = AdTakuBizType.CAMPUS.type
    ) {
        // The coroutine resumes on a load, a timeout, a load error, or when the switch is off.
        suspendCancellableCoroutine<Unit?> { continuation ->

            if (!SplashAdUtil.takuAdSwitch()) {
                // Resumes with null so the awaiting caller continues without an ad.
                continuation.safeResume(null)
                return@suspendCancellableCoroutine
            }

            TakuSplashTracker.setTrackerModule(isHotStart) //固定设置

            val adStartTime = System.currentTimeMillis()   //广告加载开始时间

            val listener = object : ATSplashExListener {

                //开屏广告成功拉取到素材，如果不是超时返回的广告素材为缓存的开屏广告素材
                override fun onAdLoaded(isTimeout: Boolean) {
                    if (!isTimeout) {
                        TakuSplashTracker.loadAdSuccess(
                            "Taku Advertisement load success",
                            DecryptUtil.encryptUserId(AppInfo.getUtdid()).orEmpty(),
                            findSplashId(bizType)
                        )

                        Log.e(
                            TAG,
                            "Taku AdManager duration：${System.currentTimeMillis() - adStartTime}"
                        )

                        if (!splitExecute) {
                            rootView?.let {
                                showTakuAd(context, it, bizType)
                            }
                        }

                        // Resumes only after any one-shot show has been attempted; the timeout and
                        // error paths resume with null after ending or keeping the display.
                        continuation.safeResume(Unit)
                    } else {
                        onAdDisplayEnd()
                        continuation.safeResume(null)
                    }
                }

                //开屏广告加载超时
                override fun onAdLoadTimeout() {
                    onAdDisplayEnd()
                    continuation.safeResume(null)
                }

                //开屏广告请求失败
                override fun onNoAdError(adError: AdError) {
                    TakuSplashTracker.loadAdFailed(
                        "Taku Advertisement load failed: $adError",
                        findSplashId(bizType)
                    )
                    Logger.e(TAG, "Taku onError：" + adError.fullErrorInfo)

                    // As in loadTakuAd, a hot-start load error does not end the display here.
                    if (!isHotStart) {
                        onAdDisplayEnd()
                    }

                    continuation.safeResume(null)
                }

                //开屏广告展示成功
                override fun onAdShow(entity: ATAdInfo) {
                    if (!isHotStart) {
                        launcher?.launchTracker()
                    }

                    TakuSplashTracker.showAdSuccess(
                        "Taku Advertisement show success：$entity",
                        findSplashId(bizType)
                    )

                    Logger.e(TAG, "Taku onAdShow success：$entity")
                }

                //开屏广告点击
                override fun onAdClick(adInfo: ATAdInfo?) {
                    TakuSplashTracker.clickAd("Taku Advertisement click", findSplashId(bizType))
                    isTimerFinish = true
                    onAdClickListener?.invoke()
                }

                //开屏广告消失
                override fun onAdDismiss(entity: ATAdInfo, splashAdExtraInfo: ATSplashAdExtraInfo) {
                    if (splashAdExtraInfo.dismissType == 99) {
                        TakuSplashTracker.showAdFailed(
                            "Taku Advertisement show failed：${splashAdExtraInfo}",
                            findSplashId(bizType),
                        )

                        Log.e(TAG, "Taku show failed：${splashAdExtraInfo}")

                        onAdDisplayEnd()
                    }

                    if (splashAdExtraInfo.dismissType == 2) {
                        TakuSplashTracker.skipAd("Taku Advertisement skip", findSplashId(bizType))
                    } else {
                        TakuSplashTracker.closeAd(
                            "Taku Advertisement dismiss",
                            findSplashId(bizType)
                        )
                    }
                    if (splashAdExtraInfo.dismissType == 99) return

                    isTimerFinish = true

                    if (!mForceGoMain) {
                        onAdDisplayEnd()
                    }
                }

                //下载提示开屏广告
                override fun onDownloadConfirm(
                    context: Context?,
                    adInfo: ATAdInfo?,
                    networkConfirmInfo: ATNetworkConfirmInfo?
                ) {
                }

                //开屏广告deeplink
                override fun onDeeplinkCallback(adInfo: ATAdInfo?, isSuccess: Boolean) {
                }
            }

            // Created inside the suspend block so the listener can capture the continuation;
            // showTakuAd later uses this cached reference.
            takuSplashAd = ATSplashAd(
                AppInfo.application,
                findSplashId(bizType),
                listener
            )

            takuSplashAd?.loadAd()
        }
    }

    /**
     * Picks a config node from the start kind and bizType and returns the configured id, falling
     * back to the hard-coded id only when AdConfigManager returns null, not when it returns a
     * blank string. Any type other than ZM or VOC uses the CF nodes. Example: a hot start with VOC
     * reads VOC_HOT_SPLASH and, if that is unset, returns TAKU_VOC_HOT_ADVERTISEMENT_BLOCK_ID.
     */
    fun findSplashId(bizType: String = AdTakuBizType.CAMPUS.type): String {

        return if (isHotStart) {
            if (bizType == AdTakuBizType.ZM.type) {
                AdConfigManager.getProgramAdId(AdConfigNode.ZM_TAKU_HOTSPLASH.programNode)
                    ?: TAKU_ZM_ADVERTISEMENT_BLOCK_ID
            } else if (bizType == AdTakuBizType.VOC.type) {
                AdConfigManager.getProgramAdId(AdConfigNode.VOC_HOT_SPLASH.programNode)
                    ?: TAKU_VOC_HOT_ADVERTISEMENT_BLOCK_ID
            } else {
                AdConfigManager.getProgramAdId(AdConfigNode.CF_HOT_SPLASH.programNode)
                    ?: TAKU_CF_HOT_ADVERTISEMENT_BLOCK_ID
            }

        } else {
            if (bizType == AdTakuBizType.ZM.type) {
                AdConfigManager.getProgramAdId(AdConfigNode.ZM_TAKU_POP.programNode)
                    ?: TAKU_ZM_ADVERTISEMENT_BLOCK_ID
            } else if (bizType == AdTakuBizType.VOC.type) {
                AdConfigManager.getProgramAdId(AdConfigNode.VOC_COLD_SPLASH.programNode)
                    ?: TAKU_VOC_ADVERTISEMENT_BLOCK_ID
            } else {
                AdConfigManager.getProgramAdId(AdConfigNode.CF_COLD_SPLASH.programNode)
                    ?: TAKU_CF_ADVERTISEMENT_BLOCK_ID
            }

        }
    }

    /**
     * An SDK ad counts only when it is cached, ready and not flagged failed, and an operator id
     * counts when it is non-blank. A false result also runs reset; for example, a ready ad with
     * hotAdLoadFailed true and no hotAdid returns false and clears the cache.
     */
    fun adIsValid(): Boolean {
        val hasHotAd =
            !hotAdid.isNullOrBlank()

        val place = takuSplashAd != null &&
                (takuSplashAd?.isAdReady == true && !hotAdLoadFailed)

        return (place || hasHotAd).apply {
            if (!this) {
                reset()
            }
        }
    }

    //设置广告消失的回调
    fun setOnAdShowEndListener(listener: () -> Unit) {
        // Single slot: the latest listener replaces any earlier one.
        onAdDisplayEndListener = listener
    }

    //解绑广告消失的回调
    fun unRegisterListener() {
        onAdDisplayEndListener = null
    }

    //显示开屏广告
    fun showTakuAd(
        context: Context,
        rootView: ViewGroup,
        bizType: String = AdTakuBizType.CAMPUS.type
    ) {
        // Status-bar styling is applied before readiness is checked. A ready ad enters the
        // scenario and is shown into rootView, then the show listener gets splashInfoMap as JSON
        // and the play count for bizType rises; an ad that is not ready ends the display.
        setBarScreen(context)
        Logger.e(TAG, "takuSplashAd?.get()?.isAdReady = " + (takuSplashAd?.isAdReady))

        if (takuSplashAd?.isAdReady == true) {
            ATSplashAd.entryAdScenario(findSplashId(bizType), null)

            val activity = context as? Activity

            takuSplashAd?.let { splashAd ->
                activity?.let {
                    splashAd.show(it, rootView)
                    onAdShowListener?.invoke(JSON.toJSONString(splashInfoMap))
                    adDisplayCountAdd(bizType)
                }
            } ?: onAdDisplayEnd()
            return
        }

        onAdDisplayEnd()
    }

    /**
     * Uses the same node mapping as findSplashId, so the counted node matches the placement that
     * was shown; any type other than ZM or VOC counts under CF.
     */
    fun adDisplayCountAdd(bizType: String = AdTakuBizType.CAMPUS.type) {
        if (isHotStart) {
            when (bizType) {
                AdTakuBizType.ZM.type -> {
                    ProgramConfigUtils.updatePlayCounts(AdConfigNode.ZM_TAKU_HOTSPLASH.programNode)
                }
                AdTakuBizType.VOC.type -> {
                    ProgramConfigUtils.updatePlayCounts(AdConfigNode.VOC_HOT_SPLASH.programNode)

                }
                else -> {
                    ProgramConfigUtils.updatePlayCounts(AdConfigNode.CF_HOT_SPLASH.programNode)

                }
            }
        } else {
            when (bizType) {
                AdTakuBizType.ZM.type -> {
                    ProgramConfigUtils.updatePlayCounts(AdConfigNode.ZM_TAKU_POP.programNode)
                }
                AdTakuBizType.VOC.type -> {
                    ProgramConfigUtils.updatePlayCounts(AdConfigNode.VOC_COLD_SPLASH.programNode)

                }
                else -> {
                    ProgramConfigUtils.updatePlayCounts(AdConfigNode.CF_COLD_SPLASH.programNode)
                }
            }
        }
    }

    //设置广告开始展示的回调
    fun setOnAdShowStartListener(listener: (String) -> Unit) {
        onAdShowListener = listener
    }

    //解绑广告展示回调
    fun unRegisterAdShowListener() {
        onAdShowListener = null
    }

    //设置广告点击的回调
    fun setOnSplashAdClickListener(listener: () -> Unit) {
        onAdClickListener = listener
    }

    //解绑广告点击回调
    fun unRegisterAdClickListener() {
        onAdClickListener = null
    }

    //广告消失调用
    fun onAdDisplayEnd() {
        // Tracks "true" or "false" for whether an end listener is registered. reset runs before
        // the listener, so state that the listener sets up is not cleared afterwards, and the
        // listener stays registered.
        SplashTracker.adDisplayEndCallback((onAdDisplayEndListener != null).toString())
        reset()
        onAdDisplayEndListener?.invoke()
    }

    /**
     * Clears the three flags and both cached ads, but keeps the listeners, splitExecute,
     * isHotStart and the observer.
     */
    fun reset() {
        mForceGoMain = false
        isTimerFinish = false
        hotAdLoadFailed = false
        takuSplashAd = null
        hotAdid = null
    }

    /**
     * Casts the context to Activity, so callers must pass one; the status bar is made translucent
     * and false is passed for the dark theme.
     */
    fun setBarScreen(context: Context) {
        val activity = context as Activity
        // 沉浸式状态栏
        StatusBarUtil.setTranslucentStatus(activity)
        // 状态栏图片黑色的
        StatusBarUtil.setStatusBarDarkTheme(activity, false)
    }

    /**
     * Handles only the interval key: a null or non-numeric value such as "abc" sets the interval
     * back to DEFAULT_HOT_LAUNCH_INTERVAL, and other keys are ignored.
     */
    override fun onConfigChanged(config: String, value: String?) {
        when (config) {
            ADVERTISEMENT_HOT_LAUNCH_INTERVAL -> {
                hotLaunchIntervel = value?.toIntOrNull() ?: DEFAULT_HOT_LAUNCH_INTERVAL
                Log.e(TAG, "hotLaunchIntervel：$hotLaunchIntervel")
            }
        }
    }
}
