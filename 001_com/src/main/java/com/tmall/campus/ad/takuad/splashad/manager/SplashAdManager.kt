/*
 * Picks, loads and shows a single splash ad for cold and hot app starts, and reports when the
 * splash phase is over. A non-blank campus ad id from CampusAd always wins. Otherwise a bizType is
 * chosen in the order ZM, VOC, CAMPUS from the SplashAdHelper checks, turned into a placement id
 * by findSplashId, and loaded into the one shared ATSplashAd. Loading and showing can be split:
 * loadAd and loadHotSplashAd decide and cache the bizType, and the matching show methods reuse it
 * later. Every exit path ends in onAdDisplayEnd, which resets shared state and calls the
 * registered end listener, while a lifecycle observer holds that end back while the host page is
 * paused.
 */
package com.tmall.campus.ad.takuad.splashad.manager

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
import com.tmall.campus.ad.takuad.splashad.track.SplashTracker
import com.tmall.campus.ad.takuad.splashad.track.TakuSplashTracker
import com.tmall.campus.ad.takuad.splashad.utils.SplashAdHelper
import com.tmall.campus.ad.takuad.splashad.utils.SplashAdUtil
import com.tmall.campus.ad.takuad.utils.ProgramConfigUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.safeResume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Taku广告加载展示管理类
 *
 */
@SuppressLint("StaticFieldLeak")
object SplashAdManager : IConfigListener {
    /**
     * Resolved through DRouter on first use; it is nullable, so launchTracker is simply skipped
     * when no service is found.
     */
    private val launcher: ILauncher? by lazy {
        DRouter.build(ILauncher::class.java).getService()
    }

    // splashId
    private var hotAdid: String? = null

    // Taku开屏广告
    private var takuSplashAd: ATSplashAd? = null

    /**
     * Read from config when the object is created and refreshed by onConfigChanged; it falls back
     * to 60 when the value is missing or not an integer.
     */
    var hotLaunchIntervel = 60
        private set

    ///////////////////////////////////////////////////////////////////////////////
    // 目前控制在主页面onpause时不跳转到首页,onResume进行页面跳转
    ///////////////////////////////////////////////////////////////////////////////
    private var mForceGoMain = false // 是否注销到后台
    /**
     * Set when the ad is clicked or dismissed; together with mForceGoMain it lets onResume finish
     * a display that ended while the page was paused.
     */
    private var isTimerFinish = false // 倒计时是否结束
    /**
     * At most one observer is held; initAdConfig only creates one while this is null, and
     * clearAdObserver removes it and clears it.
     */
    private var adObserver: LifecycleObserver? = null // 生命周期监听回调

    /**
     * Invoked last in onAdDisplayEnd, after state has been reset.
     */
    private var onAdDisplayEndListener: (() -> Unit)? = null //广告播放结束事件监听回调

    /**
     * Receives the spaceId for campus ads, or the JSON of splashInfoMap for SDK ads.
     */
    private var onAdShowListener: ((String) -> Unit)? = null // 播放显示事件监听回调

    /**
     * Also invoked when a campus ad is skipped, not only on SDK clicks.
     */
    private var onAdClickListener: (() -> Unit)? = null // 点击事件监听回调

    /**
     * Selects hot or cold placement ids and play-count nodes, and for hot starts suppresses
     * launchTracker and the end-on-error call.
     */
    private var isHotStart = false // 热启动分流

    /** 淘客顺位广告广告加载和展示分流执行 **/
    private var splitExecute = false
    /**
     * Makes adIsValid report false even while an ad object exists; it is set on no-fill or when no
     * hot bizType qualifies, and cleared by a successful load or by reset.
     */
    private var hotAdLoadFailed = false

    /** 冷启动分流判定缓存（单次开屏内决策固定，避免加载/展示阶段不一致） */
    @Volatile
    private var coldAdChecked = false
    /**
     * Paired with coldAdChecked: checked=true with a null bizType means loadAd found no qualifying
     * ad, so showColdSplashAd ends display without checking again.
     */
    @Volatile
    private var coldAdBizType: String? = null

    /** 热启动分流判定缓存 */
    @Volatile
    private var hotAdChecked = false
    /**
     * Cleared at the start of every loadHotSplashAd, so a hot show only reuses a decision made for
     * the current data.
     */
    @Volatile
    private var hotAdBizType: String? = null


    /**
     * Public and filled by callers; only read when an SDK ad is shown, as JSON for
     * onAdShowListener.
     */
    var splashInfoMap = hashMapOf<String, String>()

    /**
     * Runs once, when the object is first accessed.
     */
    init {
        init()
    }

    private fun init() {
        initData()
    }

    private fun initData() {
        // Default 60 applies when the key has no integer value.
        hotLaunchIntervel = ConfigUtils.readIntConfig("advertisement_splash_hotLaunching_interval", 60)
    }


    /**
     * 初始化淘客广告配置,回调页面生命周期方法
     * @param context      外部界面传入的上下文环境
     * @param splitExecute 外部传入淘客广告加载展示分流执行
     * @param isHotStart   热启动状态
     */
    fun initAdConfig(context: Context?, splitExecute: Boolean, isHotStart: Boolean) {
        // The null check keeps a second observer from being added on repeated calls; the context
        // is cast to LifecycleOwner.
        if (context != null && adObserver == null) {
            adObserver = observeLifecycle()
            adObserver?.let {
                (context as LifecycleOwner).lifecycle.addObserver(it)
            }
        }
        this.splitExecute = splitExecute
        this.isHotStart = isHotStart
        // A new cold start drops the previous cold decision so it is made again; hot decisions are
        // reset in loadHotSplashAd instead.
        if (!isHotStart) {
            coldAdChecked = false
            coldAdBizType = null
        }
    }

    /**
     * 监听页面生命周期
     */
    private fun observeLifecycle(): LifecycleObserver {
        // Holds back the end of display while paused: onPause raises mForceGoMain, onAdDismiss
        // then skips onAdDisplayEnd, and onResume performs it.
        return object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                // Fires only when a pause happened and the ad was clicked or dismissed since; a
                // plain pause and resume with the ad still running ends nothing.
                if (mForceGoMain && isTimerFinish) {
                    onAdDisplayEnd()
                }
                // Cleared on every resume so a later dismiss can end display directly again.
                mForceGoMain = false
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                mForceGoMain = true
            }
        }
    }

    /**
     * Removes and clears the observer, so the next initAdConfig can register on a new owner.
     */
    fun clearAdObserver(owner: LifecycleOwner) {
        adObserver?.let {
            owner.lifecycle.removeObserver(it)
        }
        adObserver = null
    }

    /**
     * 加载并展示淘客冷启动开屏广告
     * @param context 外部界面传入的上下文环境
     * @param rootView 广告显示容器,外部界面传入
     */
    fun loadAndShowColdSplashAd(context: Context, rootView: ViewGroup) {
        // A non-blank campus id goes to the campus ad and skips every SDK check.
        val campusId = CampusAd.getAdid(AdType.SPLASH.type)
        if (!campusId.isNullOrBlank()) {
            showCampusAd(context, campusId, rootView)
            return
        }
        when {
            // First true check wins; the container is passed, so without split execution
            // onAdLoaded shows the ad at once, and with no match display ends right away.
            SplashAdHelper.checkZMColdAd() -> loadTakuAd(context, rootView, bizType = AdTakuBizType.ZM.type)
            SplashAdHelper.checkVocColdAd() -> loadTakuAd(context, rootView, bizType = AdTakuBizType.VOC.type)
            SplashAdHelper.checkTakuColdAd() -> loadTakuAd(context, rootView, bizType = AdTakuBizType.CAMPUS.type)
            else -> onAdDisplayEnd()
        }
    }

    /**
     * 冷启动分流预加载
     * 只负责加载素材，不展示UI。与 showColdSplashAd 搭配使用。
     */
    suspend fun loadAd(context: Context) {
        // The decision is cached before loading so showColdSplashAd uses the same bizType even if
        // the helper checks change in between.
        val bizType = resolveColdAdBizType()
        coldAdBizType = bizType
        coldAdChecked = true
        Logger.d("AdManager", "cold split load decision: bizType=$bizType")
        if (bizType != null) {
            // No container is passed, so this only loads; the call suspends until the listener
            // reports success or no-fill.
            loadTakuAdSync(context, null, bizType)
        }
    }

    /**
     * 冷启动分流展示（loadAd 完成后调用）
     * 只负责展示已加载的素材。
     * 预加载阶段已判定时直接复用其 bizType。
     * @param context 外部界面传入的上下文环境
     * @param rootView 广告显示容器,外部界面传入
     */
    fun showColdSplashAd(context: Context, rootView: ViewGroup) {
        val campusId = CampusAd.getAdid(AdType.SPLASH.type)
        if (!campusId.isNullOrBlank()) {
            showCampusAd(context, campusId, rootView)
            return
        }
        // Reuses the loadAd decision when it ran; otherwise evaluates now, e.g. when only this
        // method is called after initAdConfig cleared the cache.
        val bizType: String? = if(coldAdChecked) coldAdBizType else resolveColdAdBizType()
        Logger.d("AdManager", "cold split show decision: bizType=$bizType, checked=$coldAdChecked")
        if (bizType == null) {
            onAdDisplayEnd()
            return
        }
        // If the ad was never loaded or is not ready, showTakuAd ends display.
        showTakuAd(context, rootView, bizType)
    }

    /**
     * 查询冷启动分流时的开屏广告类型
     * 判定顺序：ZM、VOC、CAMPUS
     */
    private fun resolveColdAdBizType(): String? {
        // Order is priority: if both ZM and VOC checks pass, ZM is chosen.
        return when {
            SplashAdHelper.checkZMColdAd() -> AdTakuBizType.ZM.type
            SplashAdHelper.checkVocColdAd() -> AdTakuBizType.VOC.type
            SplashAdHelper.checkTakuColdAd() -> AdTakuBizType.CAMPUS.type
            else -> null
        }
    }

    /**
     * 查询热启动分流时的开屏广告类型
     */
    private fun resolveHotAdBizType(): String? {
        // Same priority as the cold version, using the hot checks.
        return when {
            SplashAdHelper.checkZMHotAd() -> AdTakuBizType.ZM.type
            SplashAdHelper.checkVocHotAd() -> AdTakuBizType.VOC.type
            SplashAdHelper.checkTakuHotAd() -> AdTakuBizType.CAMPUS.type
            else -> null
        }
    }

    /**
     * 加载淘客热启动开屏广告
     * @param context 外部界面传入的上下文环境
     */
    fun loadHotSplashAd(context: Context) {
        // 重置热启动判定缓存，确保每次新数据到达都重新判定分流
        hotAdChecked = false
        // Stored for showHotSplashAd and adIsValid; returning here leaves hotAdChecked false,
        // which the campus branch never reads.
        hotAdid = CampusAd.getAdid(AdType.SPLASH.type)
        if (!hotAdid.isNullOrBlank()) {
            return
        }
        val bizType = resolveHotAdBizType()
        hotAdBizType = bizType
        hotAdChecked = true
        Logger.d("AdManager", "hot split load decision: bizType=$bizType")
        // Display is ended first and the flag set afterwards, because onAdDisplayEnd calls reset,
        // which would clear it; adIsValid then reports false.
        if (bizType == null) {
            onAdDisplayEnd()
            hotAdLoadFailed = true
            return
        }
        // No container, so this only loads; with an ad object already present on a hot start
        // loadTakuAd returns without loading again.
        loadTakuAd(context, bizType = bizType)
    }

    /**
     * 展示淘客热启动开屏广告
     * @param context 外部界面传入的上下文环境
     * @param rootView 广告显示容器
     */
    fun showHotSplashAd(context: Context, rootView: ViewGroup) {
        // 先根据数据判定：有刊招/重点计划数据 → 走刊招发券逻辑
        if (!hotAdid.isNullOrBlank()) {
            // 刊招
            SplashTracker.showOperateAd()
            // The check above keeps hotAdid non-null here.
            showCampusAd(context, hotAdid!!, rootView)
            return
        }
        // 非刊招：看插豆/zm开屏开关是否打开
        SplashTracker.showProgramAd()
        // The switch is checked again at show time, so turning it off after loading still ends
        // display without showing.
        if (!SplashAdUtil.takuAdSwitch()) {
            onAdDisplayEnd()
            return
        }
        // 非刊招 且 插豆/zm开屏开关 开了 走插豆逻辑（先使用预估算结果，避免重复判定导致跳变）
        val bizType: String? = if(hotAdChecked) hotAdBizType else resolveHotAdBizType()
        Logger.d("AdManager", "hot split show decision: bizType=$bizType, checked=$hotAdChecked")
        if (bizType == null) {
            onAdDisplayEnd()
            return
        }
        showTakuAd(context, rootView, bizType = bizType)
    }

    /**
     * 淘客加载刊发券
     * @param adData 数据请求结果
     * @return splashId
     */
    fun loadCampusAd(adData: String): String? {
        // The dynamic splash type is tried first and the plain splash type is the fallback; a
        // non-blank result sends the next showHotSplashAd down the campus branch.
        hotAdid = CampusAd.getAdid(AdType.SPLASHDYNAMIC.type, extraInfo = adData)
        if (hotAdid.isNullOrBlank()) {
            hotAdid = CampusAd.getAdid(AdType.SPLASH.type, extraInfo = adData)
        }
        return hotAdid
    }

    /**
     * 淘客展示刊发券开屏
     * @param context 上下文
     * @param spaceId splashId
     * @param container 显示容器
     */
    private fun showCampusAd(context: Context, spaceId: String, container: ViewGroup) {
        // Requires an Activity, because setBarScreen casts the context.
        setBarScreen(context)
        // 手动设置跳过回调
        CampusAd.setOnAdSkipListener {
            // A skip on a campus ad is reported to the click listener before display ends.
            onAdClickListener?.invoke()
            onAdDisplayEnd()
        }
        // The show listener is called right after show with the spaceId, not from a show callback.
        CampusAd.show(context, container, spaceId)

        // 操作位信息流开屏展示回调
        onAdShowListener?.invoke(spaceId)
    }

    /**
     * 加载淘客开屏广告
     * @param context 外部界面传入的上下文环境
     * @param container 广告显示容器
     * @param bizType 广告类型标识
     *
     * 淘客广告加载成功后会根据分流执行状态显示广告
     */
    fun loadTakuAd(
        context: Context,
        container: ViewGroup? = null,
        bizType: String = AdTakuBizType.CAMPUS.type
    ) {
        // With the switch off nothing is loaded and no listener is invoked.
        if (!SplashAdUtil.takuAdSwitch()) {
            return
        }
        // Only one ad object exists at a time; on a cold start with a container the pause flags
        // are cleared and the loaded ad is shown instead of loading another.
        if (takuSplashAd != null) {
            if (!isHotStart && container != null) {
                mForceGoMain = false
                isTimerFinish = false
                showTakuAd(context, container, bizType)
            }
            return
        }

        // Tags later tracking events as hot or cold for this load.
        TakuSplashTracker.setTrackerModule(isHotStart)
        // Start time for the load-duration log in onAdLoaded.
        val startTime = System.currentTimeMillis()
        val mTaKuSplashExListener: ATSplashExListener = object : ATSplashExListener {
            override fun onAdLoaded(isTimeOut: Boolean) {
                // A load reported with the timeout flag set is not shown; display ends instead.
                if (!isTimeOut) {
                    hotAdLoadFailed = false
                    TakuSplashTracker.loadAdSuccess(
                        "Taku Advertisement load success",
                        DecryptUtil.encryptUserId(AppInfo.getUtdid()) ?: "",
                        findSplashId(bizType)
                    )
                    Log.e("AdManager", "Taku AdManager duration：" + (System.currentTimeMillis() - startTime))
                    // 未使用分流且显示容器不为空 执行广告展示
                    if (!splitExecute && container != null) {
                        // Under split execution, or without a container, the ad only stays loaded
                        // and a show method must display it.
                        showTakuAd(context, container, bizType)
                    }
                } else {
                    onAdDisplayEnd()
                }
            }

            override fun onAdLoadTimeout() {
                onAdDisplayEnd()
            }

            override fun onNoAdError(adError: AdError) {
                // 本次广告加载失败后，不需要再进行调用展示操作
                hotAdLoadFailed = true
                // The failure flag is set before tracking so adIsValid reports false for a hot
                // start that is not ended here.
                TakuSplashTracker.loadAdFailed(
                    "Taku Advertisement load failed: $adError",
                    findSplashId(bizType)
                )
                Logger.e("AdManager", "Taku onError：" + adError.fullErrorInfo)
                // Cold starts end display at once on no-fill; hot starts leave the decision to
                // adIsValid and the show path.
                if (!isHotStart) {
                    onAdDisplayEnd()
                }
            }

            override fun onAdShow(aTAdInfo: ATAdInfo) {
                // launchTracker is called only for cold starts.
                if (!isHotStart) {
                    launcher?.launchTracker()
                }
                TakuSplashTracker.showAdSuccess(
                    "Taku Advertisement show success：$aTAdInfo",
                    findSplashId(bizType)
                )
                Logger.e("AdManager", "Taku onAdShow success：$aTAdInfo")
            }

            override fun onAdClick(aTAdInfo: ATAdInfo?) {
                TakuSplashTracker.clickAd("Taku Advertisement click", findSplashId(bizType))
                // Marks the ad finished so a resume after a pause can end display.
                isTimerFinish = true
                onAdClickListener?.invoke()
            }

            override fun onAdDismiss(aTAdInfo: ATAdInfo, aTSplashAdExtraInfo: ATSplashAdExtraInfo) {
                // 99：展示失败
                if (aTSplashAdExtraInfo.dismissType == 99) {
                    // The show failure is tracked and display ended here; the skip or close
                    // tracking below still runs for this dismiss.
                    TakuSplashTracker.showAdFailed(
                        "Taku Advertisement show failed：$aTSplashAdExtraInfo",
                        findSplashId(bizType)
                    )
                    Logger.e("AdManager", "Taku show failed：$aTSplashAdExtraInfo")
                    onAdDisplayEnd()
                }

                // 2：跳过
                if (aTSplashAdExtraInfo.dismissType == 2) {
                    // dismissType 2 is tracked as a skip; any other value, including 99, is
                    // tracked as a close.
                    TakuSplashTracker.skipAd("Taku Advertisement skip", findSplashId(bizType))
                } else {
                    TakuSplashTracker.closeAd("Taku Advertisement dismiss", findSplashId(bizType))
                }
                if (aTSplashAdExtraInfo.dismissType == 99) return
                isTimerFinish = true
                // While the page is paused the end is left to the observer's onResume.
                if (!mForceGoMain) {
                    onAdDisplayEnd()
                }
            }

            override fun onDeeplinkCallback(aTAdInfo: ATAdInfo?, isSuccess: Boolean) {}

            override fun onDownloadConfirm(
                context: Context?,
                aTAdInfo: ATAdInfo?,
                aTNetworkConfirmInfo: ATNetworkConfirmInfo?
            ) {
            }

            override fun onSplashAdReward(aTAdInfo: ATAdInfo?) {}
        }

        // The placement id is fixed when the object is created, from isHotStart and bizType; the
        // application context is passed, not the page.
        takuSplashAd = ATSplashAd(
            AppInfo.application,
            findSplashId(bizType),
            mTaKuSplashExListener
        )
        //广告加载
        takuSplashAd?.loadAd()
    }

    /**
     * 冷启动分流时的同步加载方法
     * 加载完成后正常 resume，等主展示时再重新显示
     *
     * @param context 外部界面传入的上下文环境
     * @param container 广告显示容器（可为 null，仅加载不展示）
     * @param type 广告类型标识
     */
    private suspend fun loadTakuAdSync(
        context: Context,
        container: ViewGroup? = null,
        type: String = AdTakuBizType.CAMPUS.type
    ) {
        // Suspends until the listener resumes it on load success or no-fill; unlike loadTakuAd it
        // always builds a new ad object and never touches hotAdLoadFailed.
        suspendCancellableCoroutine<Unit> { continuation ->
            if (!SplashAdUtil.takuAdSwitch()) {
                continuation.safeResume(Unit)
                return@suspendCancellableCoroutine
            }
            TakuSplashTracker.setTrackerModule(isHotStart)
            val startTime = System.currentTimeMillis()
            val mTaKuSplashExListener: ATSplashExListener = object : ATSplashExListener {
                override fun onAdLoaded(isTimeOut: Boolean) {
                    if (!isTimeOut) {
                        TakuSplashTracker.loadAdSuccess(
                            "Taku Advertisement load success",
                            DecryptUtil.encryptUserId(AppInfo.getUtdid()) ?: "",
                            findSplashId(type)
                        )
                        Log.e("AdManager", "Taku AdManager duration：" + (System.currentTimeMillis() - startTime))
                        // loadAd passes a null container, so from there this only loads.
                        if (!splitExecute && container != null) {
                            showTakuAd(context, container, type)
                        }
                        // 恢复协程，通知加载完成
                        continuation.safeResume(Unit)
                    } else {
                        onAdDisplayEnd()
                        continuation.safeResume(Unit)
                    }
                }

                override fun onAdLoadTimeout() {
                    onAdDisplayEnd()
                    continuation.safeResume(Unit)
                }

                override fun onNoAdError(adError: AdError) {
                    TakuSplashTracker.loadAdFailed(
                        "Taku Advertisement load failed: $adError",
                        findSplashId(type)
                    )
                    Logger.e("AdManager", "Taku onError：" + adError.fullErrorInfo)
                    if (!isHotStart) {
                        onAdDisplayEnd()
                    }
                    // Also resumes on failure so loadAd returns and the show stage can run, where
                    // an ad that is not ready ends display.
                    continuation.safeResume(null)
                }

                override fun onAdShow(aTAdInfo: ATAdInfo) {
                    if (!isHotStart) {
                        launcher?.launchTracker()
                    }
                    TakuSplashTracker.showAdSuccess(
                        "Taku Advertisement show success：$aTAdInfo",
                        findSplashId(type)
                    )
                    Logger.e("AdManager", "Taku onAdShow success：$aTAdInfo")
                }

                override fun onAdClick(aTAdInfo: ATAdInfo?) {
                    TakuSplashTracker.clickAd("Taku Advertisement click", findSplashId(type))
                    isTimerFinish = true
                    onAdClickListener?.invoke()
                }

                override fun onAdDismiss(aTAdInfo: ATAdInfo, aTSplashAdExtraInfo: ATSplashAdExtraInfo) {
                    // 99：展示失败
                    if (aTSplashAdExtraInfo.dismissType == 99) {
                        TakuSplashTracker.showAdFailed(
                            "Taku Advertisement show failed：$aTSplashAdExtraInfo",
                            findSplashId(type)
                        )
                        Log.e("AdManager", "Taku show failed：$aTSplashAdExtraInfo")
                        onAdDisplayEnd()
                    }

                    // 2：跳过
                    if (aTSplashAdExtraInfo.dismissType == 2) {
                        TakuSplashTracker.skipAd("Taku Advertisement skip", findSplashId(type))
                    } else {
                        TakuSplashTracker.closeAd("Taku Advertisement dismiss", findSplashId(type))
                    }
                    if (aTSplashAdExtraInfo.dismissType == 99) return
                    isTimerFinish = true
                    if (!mForceGoMain) {
                        onAdDisplayEnd()
                    }
                }

                override fun onDeeplinkCallback(aTAdInfo: ATAdInfo?, isSuccess: Boolean) {}

                override fun onDownloadConfirm(
                    context: Context?,
                    aTAdInfo: ATAdInfo?,
                    aTNetworkConfirmInfo: ATNetworkConfirmInfo?
                ) {
                }

                override fun onSplashAdReward(aTAdInfo: ATAdInfo?) {}
            }

            // Replaces any ad object held before.
            takuSplashAd = ATSplashAd(
                AppInfo.application,
                findSplashId(type),
                mTaKuSplashExListener
            )
            takuSplashAd?.loadAd()
        }
    }

    /**
     * Maps start type and bizType to a placement id, using a fixed id when AdConfigManager returns
     * null; e.g. hot plus VOC reads the VOC_HOT_SPLASH node, and any bizType other than ZM or VOC
     * uses the CF nodes.
     */
    private fun findSplashId(type: String): String {
        return if (isHotStart) {
            when (type) {
                AdTakuBizType.ZM.type -> AdConfigManager.getProgramAdId(AdConfigNode.ZM_TAKU_HOTSPLASH.programNode)
                    ?: "TAKU_PLACEMENT_ID_ZM_SPLASH"

                AdTakuBizType.VOC.type -> AdConfigManager.getProgramAdId(AdConfigNode.VOC_HOT_SPLASH.programNode)
                    ?: "TAKU_PLACEMENT_ID_VOC_HOT_SPLASH"

                else -> AdConfigManager.getProgramAdId(AdConfigNode.CF_HOT_SPLASH.programNode)
                    ?: "TAKU_PLACEMENT_ID_CF_HOT_SPLASH"
            }
        } else {
            when (type) {
                // Cold ZM reads the ZM_TAKU_POP node but shares its fallback id with hot ZM.
                AdTakuBizType.ZM.type -> AdConfigManager.getProgramAdId(AdConfigNode.ZM_TAKU_POP.programNode)
                    ?: "TAKU_PLACEMENT_ID_ZM_SPLASH"

                AdTakuBizType.VOC.type -> AdConfigManager.getProgramAdId(AdConfigNode.VOC_COLD_SPLASH.programNode)
                    ?: "TAKU_PLACEMENT_ID_VOC_COLD_SPLASH"

                else -> AdConfigManager.getProgramAdId(AdConfigNode.CF_COLD_SPLASH.programNode)
                    ?: "TAKU_PLACEMENT_ID_CF_COLD_SPLASH"
            }
        }
    }

    /**
     * 淘客开屏广告可用状态判定和重置
     */
    fun adIsValid(): Boolean {
        // && binds tighter than ||: valid when a campus id exists, or when the ad is ready and
        // loading did not fail; e.g. ready=true, failed=true and a blank hotAdid gives false.
        val isAdValid = takuSplashAd?.isAdReady == true && !hotAdLoadFailed
                || !hotAdid.isNullOrBlank()
        if (!isAdValid) {
            // Clearing state on an invalid result drops the ad object, so the next loadTakuAd
            // loads afresh instead of returning early.
            reset()
        }
        return isAdValid
    }

    /**
     * 注册广告展示结束回调回调
     */
    fun setOnAdShowEndListener(listener: () -> Unit) {
        this.onAdDisplayEndListener = listener
    }

    /**
     * 注销广告展示结束回调回调
     */
    fun unRegisterListener() {
        onAdDisplayEndListener = null
    }

    /**
     * 淘客展示插豆开屏广告
     * @param context 外部界面传入的上下文环境
     * @param rootView 广告显示容器
     */
    fun showTakuAd(context: Context, rootView: ViewGroup, bizType: String) {
        // The status bar is changed before the ready check, so it changes even when no ad is
        // shown.
        setBarScreen(context)
        Logger.e("AdManager", "takuSplashAd?.get()?.isAdReady = ${takuSplashAd?.isAdReady}")
        // isAdReady is read from the SDK at call time, so an ad that loaded but expired also ends
        // display.
        if (takuSplashAd?.isAdReady == true) {
            takuSplashAd?.let {
                val activity = context as? Activity
                activity?.run {
                    it.show(activity, rootView)
                    onAdShowListener?.invoke(JSON.toJSONString(splashInfoMap))
                    // The play count rises only after show has been called, using the same hot or
                    // cold node choice as findSplashId.
                    adDisplayCountAdd(bizType)
                }
            } ?: onAdDisplayEnd()
        } else {
            onAdDisplayEnd()
        }
    }

    /**
     * Mirrors findSplashId's node selection so counts go to the same config node the placement id
     * came from.
     */
    private fun adDisplayCountAdd(type: String) {
        if (isHotStart) {
            // 热启动
            when (type) {
                AdTakuBizType.ZM.type -> ProgramConfigUtils.updatePlayCounts(AdConfigNode.ZM_TAKU_HOTSPLASH.programNode)
                AdTakuBizType.VOC.type -> ProgramConfigUtils.updatePlayCounts(AdConfigNode.VOC_HOT_SPLASH.programNode)
                else -> ProgramConfigUtils.updatePlayCounts(AdConfigNode.CF_HOT_SPLASH.programNode)
            }
        } else {
            // 冷启动
            when (type) {
                AdTakuBizType.ZM.type -> ProgramConfigUtils.updatePlayCounts(AdConfigNode.ZM_TAKU_POP.programNode)
                AdTakuBizType.VOC.type -> ProgramConfigUtils.updatePlayCounts(AdConfigNode.VOC_COLD_SPLASH.programNode)
                else -> ProgramConfigUtils.updatePlayCounts(AdConfigNode.CF_COLD_SPLASH.programNode)
            }
        }
    }

    /**
     * 注册Taku广告展示回调
     */
    fun setOnAdShowStartListener(listener: (String) -> Unit) {
        this.onAdShowListener = listener
    }

    /**
     * 注销Taku广告展示回调
     */
    fun unRegisterAdShowListener() {
        onAdShowListener = null
    }

    /**
     * 注册广告点击回调
     */
    fun setOnSplashAdClickListener(listener: () -> Unit) {
        this.onAdClickListener = listener
    }

    /**
     * 注销广告点击回调
     */
    fun unRegisterAdClickListener() {
        onAdClickListener = null
    }

    /**
     * 广告展示完毕回调
     */
    fun onAdDisplayEnd() {
        // Records whether an end listener was registered, as "true" or "false", before anything is
        // cleared.
        SplashTracker.adDisplayEndCallback(onAdDisplayEndListener?.let { "true" } ?: "false")
        // Resetting before the listener runs lets the listener start a new load, which an old
        // takuSplashAd would otherwise stop early.
        reset()
        onAdDisplayEndListener?.invoke()
    }

    /**
     * Cached bizType decisions, listeners and the lifecycle observer are left untouched.
     */
    private fun reset() {
        mForceGoMain = false
        isTimerFinish = false
        hotAdLoadFailed = false
        takuSplashAd = null
        hotAdid = null
    }


    /**
     * 设置状态栏的显示样式
     */
    private fun setBarScreen(context: Context) {
        //设置全屏和透明状态栏
        StatusBarUtil.setTranslucentStatus(context as Activity)
        // Passing false selects the non-dark status bar style on the translucent bar.
        StatusBarUtil.setStatusBarDarkTheme(context, false)
    }


    /**
     * Only the hot-launch interval key is handled; every other key is ignored.
     */
    override fun onConfigChanged(config: String, value: String?) {
        if (config == "advertisement_splash_hotLaunching_interval") {
            // A null or non-numeric value falls back to 60, e.g. "abc" gives 60 and "30" gives 30.
            hotLaunchIntervel = value?.toIntOrNull() ?: 60
            Log.e("AdManager", "hotLaunchIntervel：$hotLaunchIntervel")
        }
    }
}
