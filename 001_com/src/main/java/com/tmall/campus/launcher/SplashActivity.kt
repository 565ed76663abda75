/*
 * Runs the launch splash screen, which picks a route and ends by opening the main page or a debug
 * web page. With no network it skips ads; otherwise it shows an operate ad (optionally racing a
 * program ad), a program ad alone, or nothing. Two CountDownTimers force the exit:
 * splashToHomeTimer starts in initView, and countDownTimer starts once an ad begins showing.
 * isPause defers a timer's navigation to onResume, and onDestroy cancels both timers and detaches
 * every listener from the shared SplashAdManager object.
 */
package com.tmall.campus.launcher

import android.os.CountDownTimer
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.didi.drouter.annotation.Router
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.manager.AdManager
import com.tmall.campus.ad.ubixad.splashad.manager.SplashAdManager
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker
import com.tmall.campus.ad.ubixad.splashad.utils.SplashAdUtil
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.launcher.track.LaunchTracker
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.NetworkUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

@Router(path = "/main/splash")
class SplashActivity : BaseActivity() {
    lateinit var adsParent: FrameLayout
    val splashViewModel: SplashViewModel by lazy {
        ViewModelProvider(this).get(SplashViewModel::class.java)
    }
    /**
     * Set by the ad-click listener; when true, a timer's expiry skips the cut-down tracking call
     * but still navigates.
     */
    var isClickAd = false
    var countDownEnd = false
    var splashToHomeTimerEnd = false
    var countDownTimer: CountDownTimer? = null
    var splashToHomeTimer: CountDownTimer? = null

    /**
     * programAdTimeout is never overwritten in initData, so it stays at 5000 ms.
     */
    private var operateAdTimeout: Long = DEFAULT_OPERATE_AD_SPLASH_TIMEOUT
    private var programAdTimeout: Long = DEFAULT_PROGRAM_AD_SPLASH_TIMEOUT
    private var forceShutdownTimeout: Long = DEFAULT_COUNTDOWN_TIME
    private var splashToHomeTimeout: Long = DEFAULT_SPLASH_TO_HOME_COUNTDOWN_TIME

    /**
     * Reset in initCountDownTimer; used only to report how long the splash-to-home timer ran.
     */
    private var timerStartTime = SystemClock.uptimeMillis()
    private var isPause = false

    override fun getLayoutId() = R.layout.activity_splash

    override fun initData() {
        operateAdTimeout = ConfigUtils.readLongConfig(
            CAMPUS_AD_SPLASH_TIMEOUT,
            DEFAULT_OPERATE_AD_SPLASH_TIMEOUT
        )
        // A missing config key keeps the 6000 ms default for the ad display timer.
        forceShutdownTimeout = ConfigUtils.readLongConfig(SPLASH_AD_SHOW_FORCE_SHUTDOWN,DEFAULT_COUNTDOWN_TIME)
        splashToHomeTimeout = ConfigUtils.readLongConfig(
            SPLASH_TO_HOME_FORCE_SHUTDOWN,
            DEFAULT_SPLASH_TO_HOME_COUNTDOWN_TIME
        )
    }

    override fun initView() {
        adsParent=findViewById(R.id.adsFl)
        // The timer takes splashToHomeTimeout as it stands at this point, so the configured value
        // applies only if initData has already run.
        initCountDownTimer()
    }

    override fun startWork() {
        // Without a connection no ad is requested and the app goes straight to the main page.
        if (!NetworkUtils.isNetworkConnected()){
            openMainActivity()
            return
        }
        // The operate-ad path decides separately whether to also load a program ad; the other path
        // initialises AdManager first and then shows only a program ad, if enabled.
        if (SplashAdUtil.operateAdSwitch() && CampusAd.checkPlayAd()) {
            showSyncOperateAd(SplashAdUtil.takuAdSwitch())
        } else {
            AdManager.init()
            if (SplashAdUtil.takuAdSwitch()) {
                showProgramAd()
            } else {
                openMainActivity()
            }
        }
    }

    /**
     * Program ad loading (when adSwitch is true) and the operate ad fetch run in parallel on IO,
     * so the program ad's wait overlaps the operate ad's timeout.
     */
    fun showSyncOperateAd(adSwitch: Boolean) {
        launch(Dispatchers.Main) {
            //开屏广告
            var programJob: Deferred<Unit>? = null
            if (adSwitch) {
                val adManager = SplashAdManager
                adManager.initAdConfig(this@SplashActivity,true,false)
                setAdListener()
                // Listeners are registered before loadAd starts so an ad that ends quickly still
                // reaches the main page.
                adManager.setOnAdShowEndListener {
                    adManager.clearAdObserver(this@SplashActivity)
                    adManager.unRegisterListener()
                    openMainActivity()
                }
                programJob = async(Dispatchers.IO) {
                    adManager.loadAd(this@SplashActivity)
                }
            }
            val startLoadTime = SystemClock.uptimeMillis()

            val opertionAdDeferred = async(Dispatchers.IO) {
                splashViewModel.getAdResource()
            }
            val operationSplashAdBean =
                withTimeoutOrNull(operateAdTimeout) { opertionAdDeferred.await() }
            // Reports only when the wait ran past the limit, e.g. 3600 ms elapsed against 3500 ms
            // sends "3600".
            if (SystemClock.uptimeMillis() - startLoadTime > operateAdTimeout) {
                SplashTracker.operateAdTimeout((SystemClock.uptimeMillis() - startLoadTime).toString())
            }
            // A null bean skips both branches and falls through to showHotSplashAd.
            operationSplashAdBean?.let {
                if (SplashAdUtil.splashResourceIsExit(operationSplashAdBean)) {
                    val isRequest = SplashAdManager.loadCampusAd(it)
                    if (!isRequest) {
                        openMainActivity()
                    }
                } else {
                    // When adSwitch is false programJob is null, so this finishes immediately;
                    // otherwise it waits at most programAdTimeout for the program ad to load.
                    withTimeoutOrNull(programAdTimeout) {
                        programJob?.await()
                    }
                }
            }
            if (!adSwitch) {
                // The end listener was only set in the adSwitch branch, so it is registered here
                // for the operate-ad-only case.
                setOperateAdListener()
            }
            SplashAdManager.showHotSplashAd(this@SplashActivity, adsParent)
        }

    }

    fun setOperateAdListener(){
        SplashAdManager.setOnAdShowEndListener {
            SplashAdManager.clearAdObserver(this)
            SplashAdManager.unRegisterListener()
            openMainActivity()
        }
    }

    private fun setAdListener() {
        val adManager = SplashAdManager
        adManager.setOnAdShowStartListener {
            // Unregistering first makes the show-start callback start the display timer once.
            SplashAdManager.unRegisterAdShowListener()
            countDownTimer = object : CountDownTimer(forceShutdownTimeout, 1000) {
                override fun onTick(millisUnFinished: Long) {
                }

                override fun onFinish() {
                    // While paused, only countDownEnd is set; onResume then does the navigation.
                    if (!isPause) {
                        if (!isClickAd) {
                            SplashTracker.touchCutdownTime(it)
                        }
                        enterHomePageAndResetAd()
                    }
                    countDownEnd = true
                }
            }
            countDownTimer?.start()
        }
        adManager.setOnSplashAdClickListener{
            SplashAdManager.unRegisterAdClickListener()
            isClickAd = true
        }
    }

    fun showProgramAd(){
        val adManager = SplashAdManager
        // Listeners are attached before showColdSplashAd so the show-end and show-start callbacks
        // are in place when the ad appears.
        adManager.initAdConfig(this,false,false)
        adManager.setOnAdShowEndListener {
            SplashAdManager.clearAdObserver(this)
            SplashAdManager.unRegisterListener()
            openMainActivity()
        }
        setAdListener()
        adManager.showColdSplashAd(this@SplashActivity, adsParent)
    }



    fun initCountDownTimer() {
        timerStartTime = SystemClock.uptimeMillis()
        splashToHomeTimer =
            object : CountDownTimer(splashToHomeTimeout, 1000) {
                override fun onTick(millisUnFinished: Long) {
                }

                // Records the elapsed time and sets splashToHomeTimerEnd; navigation happens here
                // when not paused, otherwise in onResume.
                override fun onFinish() {
                    if (!isPause) {
                        if (!isClickAd) {
                            SplashTracker.splashToHomeCutdownTime((SystemClock.uptimeMillis() - timerStartTime).toString())
                        }
                        enterHomePageAndResetAd()
                    }
                    splashToHomeTimerEnd = true
                }
            }
        splashToHomeTimer?.start()
    }

    fun openMainActivity() {
        val f2EDebugUrl = AppInfo.f2EDebugUrl
        // A non-empty debug URL replaces the main page with a web view; finish runs in both cases
        // so the splash leaves the back stack.
        if (f2EDebugUrl.isNullOrEmpty()){
            com.tmall.campus.route.Router.navigation(this@SplashActivity, "/main/page")
            // Zero animation resources switch off the transition between splash and main page.
            overridePendingTransition(0, 0)
        } else {
            openWebViewUrl(this@SplashActivity, f2EDebugUrl)
        }
        this.finish()
    }

    override fun getTrackPageName(): String {
        return "Page_Splash"
    }

    override fun onResume() {
        super.onResume()
        LaunchTracker.reachSplash()
        // Both flags are checked against isPause so a timer that ended while paused still leads to
        // the home page on return. If both ended, navigation runs once.
        if (isPause && (countDownEnd || splashToHomeTimerEnd)) {
            enterHomePageAndResetAd()
        }
        // Cleared only after the check above, since the check needs to know the activity is
        // returning from a pause.
        isPause = false
    }

    fun enterHomePageAndResetAd() {
        SplashAdManager.reset()
        openMainActivity()
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun isStartExpoTrack(): Boolean {
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes back and home key events so they do not leave the splash screen.
        return if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_HOME == keyCode) {
            //拦截home，重启home也到不了主页面
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling prevents a pending onFinish from navigating or tracking after the activity is
        // gone.
        countDownTimer?.cancel()
        countDownTimer = null
        splashToHomeTimer?.cancel()
        splashToHomeTimer = null
        val adManager = SplashAdManager
        // SplashAdManager is a shared object, so listeners left registered would keep referring to
        // this destroyed activity.
        adManager.clearAdObserver(this)
        adManager.unRegisterListener()
        adManager.unRegisterAdShowListener()
        adManager.unRegisterAdClickListener()
    }

    companion object {
        const val SPLASH_AD_SHOW_FORCE_SHUTDOWN = "splash_ad_force_shutdown"
        /**
         * Timeout defaults are in milliseconds, matching CountDownTimer and withTimeoutOrNull.
         */
        const val DEFAULT_COUNTDOWN_TIME: Long = 6000L
        const val SPLASH_TO_HOME_FORCE_SHUTDOWN = "splash_to_home_force_shutdown"
        const val DEFAULT_SPLASH_TO_HOME_COUNTDOWN_TIME: Long = 15000L
        const val CAMPUS_AD_SPLASH_TIMEOUT = "campus_ad_splash_timeout"
        const val DEFAULT_OPERATE_AD_SPLASH_TIMEOUT = 3500L
        const val DEFAULT_PROGRAM_AD_SPLASH_TIMEOUT = 5000L
    }
}
