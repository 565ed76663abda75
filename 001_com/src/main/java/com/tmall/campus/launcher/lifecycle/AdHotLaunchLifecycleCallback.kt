/*
 * Shows a hot-start splash ad when the app returns to the foreground, using an ad that was
 * preloaded when the app went to the background. On stop, it skips the case where another
 * package's activity is on top. It then starts a main-thread coroutine on the live, non-splash top
 * activity, which initialises ad config and preloads the ad. The preload stamps the time and
 * raises a flag. On start, that flag gates a check of ad validity, the top activity and the
 * elapsed time before routing to the hot splash page. The flag is then cleared.
 */
package com.tmall.campus.launcher.lifecycle

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.didi.drouter.api.DRouter
import com.tmall.campus.ad.ubixad.splashad.manager.SplashAdManager
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker
import com.tmall.campus.launcher.HotSplashActivity
import com.tmall.campus.launcher.SplashActivity
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class AdHotLaunchLifecycleCallback(val context: Context) : LifecycleObserver {
    /**
     * Uptime in milliseconds taken just before the preload call; showHotStartAd subtracts it from
     * the current uptime to get the time spent away.
     */
    var enterBackgroundTime = 0L
    /**
     * Set only after the preload call returns inside the coroutine, so a foreground event that
     * arrives before the coroutine reaches that point is not treated as a hot start.
     */
    var isReturningFromBackground = false

    // 热启动相关,
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        // 首先判断是热启动还是冷启动
        showHotStartAd()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        // When another package's activity is on top, the stop is not treated as a real background,
        // so nothing is preloaded and the flag stays as it was.
        if (isExternalAppRunning()) {
            Log.d("AdManager", "Package name inconsistent with current app, not truly background")
            return
        }
        // 进入到后台广告
        Logger.e(
            "AdManager", "enter Background"
        )
        val stack = ActivityStack.top
        // 仅当栈顶不是开屏页且仍存活时才预加载，否则不做任何处理
        if (stack != null && stack is LifecycleOwner && stack !is SplashActivity && stack !is HotSplashActivity && !stack.isDestroyed && !stack.isFinishing) {
            // The ad config is initialised before the preload, and both run on the main dispatcher
            // in this coroutine.
            stack.launch(context = Dispatchers.Main) {
                Log.e(
                    "AdManager",
                    "Start loading hot ad，current foreground context：" + stack.javaClass.simpleName
                )
                // 初始化广告配置接口
                SplashAdManager.initAdConfig(
                    context = null,
                    splitExecute = true,
                    isHotStart = true
                )
                // 直接预加载广告
                loadHotStartAd(stack)
            }
        }
    }

    fun isExternalAppRunning(): Boolean {
        return try {
            // If the service is unavailable, the chain yields null, which differs from the package
            // name and so counts as external; any thrown exception instead gives false.
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val appTasks = am?.getRunningTasks(1)
            return appTasks?.firstOrNull()?.topActivity?.packageName != context.packageName
        } catch (e: Exception) {
            false
        }
    }

    fun loadHotStartAd(context: Context) {
        enterBackgroundTime = SystemClock.uptimeMillis()
        // 预加载广告
        SplashAdManager.loadHotSplashAd(context)
        isReturningFromBackground = true
    }

    // 热启动
    fun showHotStartAd() {

        if (isReturningFromBackground) { // 为 true 代表热启动
            // Validity is read before the stack check, so the value is logged even when no route
            // is started.
            val adIsValid = SplashAdManager.adIsValid()
            Log.e(
                "AdManager",
                "adIsValid() :" + adIsValid + "，timeGap：" + (SystemClock.uptimeMillis() - enterBackgroundTime) + "，intervel：" + SplashAdManager.getHotLaunchIntervel()
            )
            // 取栈顶页面
            val stack = ActivityStack.top
            if (stack != null) {
                SplashTracker.reportStackTopName(stack::class.simpleName ?: "")
                // 只有满足了时间条件才会进入 和加载广告 和满足时长限制的条件下才可以进入广告
                if (stack is LifecycleOwner && stack !is SplashActivity && stack !is HotSplashActivity && !stack.isDestroyed() && !stack.isFinishing) {
                    // The interval is in seconds; with an interval of 30 and 45000 ms since the
                    // preload, 45000 > 30000 and the hot splash opens, while 20000 ms would skip
                    // it.
                    if (adIsValid && SystemClock.uptimeMillis() - enterBackgroundTime > SplashAdManager.getHotLaunchIntervel() * 1000) {
                        DRouter.build("/main/hotSplash").start(stack)
                    }
                }
            }
            // Cleared whether or not the ad was shown, so each preload allows at most one attempt.
            isReturningFromBackground = false
        }
    }

}
