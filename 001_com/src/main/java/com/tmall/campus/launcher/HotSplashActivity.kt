/*
 * Shows a hot splash ad through SplashAdManager and closes itself when the ad ends or a timer runs
 * out. initView sets up the listeners, then waits for the first layout pass so the container is
 * measured before the ad is shown. When the ad starts, a six-second timer begins. When it
 * finishes, the page closes unless it is paused, in which case onResume closes it. The click,
 * pause and timer-end flags are shared by these callbacks, and onDestroy cancels the timer and
 * drops every listener.
 */
package com.tmall.campus.launcher

import android.os.CountDownTimer
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.didi.drouter.annotation.Router
import com.tmall.campus.ad.ubixad.splashad.manager.SplashAdManager
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker
import com.tmall.campus.launcher.track.LaunchTracker
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseActivity

@Router(path = "/main/hotSplash")
class HotSplashActivity: BaseActivity(){
    companion object{
        /**
         * Ad display limit in milliseconds, which is six seconds.
         */
        const val DEFAULT_COUNTDOWN_TIME = 6000L
    }

    private lateinit var adsParent: FrameLayout
    //开屏最大时长-----6s
    private var forceShutdownTimeout: Long = DEFAULT_COUNTDOWN_TIME
    /**
     * Null until the ad starts showing, and set back to null in onDestroy.
     */
    private var countDownTimer:CountDownTimer? = null
    //是否点击了广告区域
    private var isClickAd = false
    //当前页是否onPause
    private var isPause = false
    //是否已执行 countDownTimer OnFinish
    private var countDownEnd = false

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView() {
        adsParent = findViewById(R.id.adsFl)
        SplashAdManager.initAdConfig(this, true, true)
        setAdListener()
        // The observer and listeners are dropped before finish, so no later callback acts on the
        // finished page.
        SplashAdManager.setOnAdShowEndListener {
            SplashAdManager.clearAdObserver(this@HotSplashActivity)
            SplashAdManager.unRegisterListener() // 下次调用开屏广告前，确保以前的回调都不会处理
            finish()
        }
        adsParent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first layout, so the ad is shown only once, after adsParent has
                // its size.
                adsParent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                SplashAdManager.showHotSplashAd(this@HotSplashActivity, adsParent);
            }
        })
    }

    override fun getTrackPageName(): String {
        return "Page_Hot_Splash"
    }

    private fun setAdListener() {

        SplashAdManager.setOnAdShowStartListener { adId ->
            SplashAdManager.unRegisterAdShowListener()
            // The interval is 1000 ms, but onTick does nothing. Only onFinish matters, after
            // forceShutdownTimeout (6000 ms).
            countDownTimer = object : CountDownTimer(forceShutdownTimeout, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    // While paused, finishing is deferred. countDownEnd is still set so onResume
                    // can close the page.
                    if (isPause.not()) {
                        // The countdown time is tracked only when the ad was not clicked.
                        if (!isClickAd) {
                            SplashTracker.touchCutdownTime(adId)
                        }
                        SplashAdManager.reset()
                        finish()
                    }
                    countDownEnd = true
                }
            }
            countDownTimer?.start()
        }

        SplashAdManager.setOnSplashAdClickListener {
            SplashAdManager.unRegisterAdClickListener()
            // Read by onFinish to skip countdown tracking after a click.
            isClickAd = true
        }
    }

    override fun onResume() {
        super.onResume()
        LaunchTracker.reachSplash()
        // Closes a page whose timer ended while paused. For example, the user leaves at 4 s, the
        // timer ends at 6 s, and the page finishes here on return.
        if (isPause && countDownEnd) {
            SplashAdManager.reset()
            finish()
        }
        // Cleared after the check, so the check still sees the earlier pause.
        isPause = false
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps a pending onFinish from running on a destroyed page.
        countDownTimer?.cancel()
        countDownTimer = null
        SplashAdManager.clearAdObserver(this)
        SplashAdManager.unRegisterListener()
        SplashAdManager.unRegisterAdShowListener()
        SplashAdManager.unRegisterAdClickListener()
    }

    //开启默认曝光埋点
    override fun isStartExpoTrack(): Boolean {
        return true
    }

    /**
     * Empty override, so the back key cannot dismiss the ad.
     */
    override fun onBackPressed() {}
}
