/*
 * Tracks foreground and background by counting started activities once registered as the
 * application's lifecycle callbacks. When the count falls to zero, every LifecycleCallback hears
 * background. When a start brings it back to one from background, they hear foreground, then a
 * one-shot resume on the next activity resume. It also keeps a weak reference to the latest
 * created or started activity, the last background duration and the number of returns.
 */
package com.tmall.campus.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.tmall.campus.utils.AppLifecycle.LifecycleCallback
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 帮助好用的进出后台的监听类。
 */
internal object AppLifecycleObserver : Application.ActivityLifecycleCallbacks {

    const val TAG = "AppLifecycleObserver"

    /**
     * A copy-on-write set ignores duplicate registrations and iterates a snapshot, so callbacks
     * may register or unregister during dispatch.
     */
    val lifeCycleCallbacks = CopyOnWriteArraySet<LifecycleCallback>()

    /**
     * Starts false, so the first activity start after launch fires no foreground callback; only a
     * return after onEnterBackground does.
     */
    private var isBackground = false
    private var pendingResumeCallback = false
    private var enterBackgroundTime: Long = 0

    @Volatile
    private var activeCount = 0

    @Volatile
    var switchTimes = 0

    @Volatile
    var backgroundInterval: Long = 0

    @Volatile
    var topActivity: WeakReference<Activity>? = null

    /**
     * 当前是否在前台
     */
    fun isAppForeground(): Boolean {
        return activeCount > 0 && !isBackground
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        updateTopActivityReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        activeCount++
        if (isBackground && activeCount == 1) {
            // 从后台回到前台
            onEnterForeground()
        }
        updateTopActivityReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // 回到前台后，在首个页面的 onResume 时回调
        if (pendingResumeCallback) {
            // Cleared before dispatch so onForegroundResume runs once per return, on the first
            // resume after it.
            pendingResumeCallback = false
            lifeCycleCallbacks.forEach {
                callResume(it)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        activeCount--
        if (activeCount == 0) {
            // 全部页面都不可见了，认为进入后台
            onEnterBackground()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // do nothing
    }

    override fun onActivityDestroyed(activity: Activity) {
        // do nothing
    }

    fun onEnterForeground() {
        isBackground = false
        switchTimes++
        pendingResumeCallback = true
        // Example: background entered at elapsedRealtime 10000 ms and foreground at 15000 ms gives
        // 5000 ms.
        backgroundInterval = SystemClock.elapsedRealtime() - enterBackgroundTime
        lifeCycleCallbacks.forEach {
            callForeground(it)
        }
        Log.d(TAG, "onEnterForeground")
    }

    fun onEnterBackground() {
        isBackground = true
        enterBackgroundTime = SystemClock.elapsedRealtime()
        lifeCycleCallbacks.forEach {
            callBackground(it)
        }
        Log.d(TAG, "onEnterBackground")
    }

    /**
     * 回调进入后台。
     * @param callback LifecycleCallback?
     */
    fun callBackground(callback: LifecycleCallback?) {
        // Exceptions are caught per callback so one failing listener does not stop the forEach
        // from reaching the rest.
        try {
            callback?.onBackground()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 回调进入前台。
     * @param callback LifecycleCallback?
     */
    fun callForeground(callback: LifecycleCallback?) {
        try {
            callback?.onForeground()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 回调进入前台的 onResume。
     * @param callback LifecycleCallback?
     */
    fun callResume(callback: LifecycleCallback?) {
        try {
            callback?.onForegroundResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateTopActivityReference(activity: Activity) {
        // 顶部页面变化时才更新引用
        if (activity != topActivity?.get()) {
            // Held weakly so this reference does not keep a finished activity alive; get returns
            // null once it is collected.
            topActivity = WeakReference(activity)
        }
    }
}
