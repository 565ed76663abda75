/*
 * Thin facade over AppLifecycleObserver. It reads the observer's foreground state, switch count,
 * background interval and top activity, and adds or removes callbacks in its shared list.
 */
package com.tmall.campus.utils

import com.tmall.campus.utils.lifecycle.AppLifecycleObserver

/**
 * 应用生命周期相关信息获取
 */
object AppLifecycle {

    fun isForeground() = AppLifecycleObserver.isAppForeground()

    fun switchTimes() = AppLifecycleObserver.switchTimes

    fun backgroundInterval() = AppLifecycleObserver.backgroundInterval

    fun getTopActivity() = AppLifecycleObserver.topActivity?.get()

    fun registerAppLifecycleCallback(callback: LifecycleCallback) {
        AppLifecycleObserver.lifeCycleCallbacks.add(callback)
    }

    fun unregisterAppLifecycleCallback(callback: LifecycleCallback) {
        AppLifecycleObserver.lifeCycleCallbacks.remove(callback)
    }

    /**
     * Every hook has an empty default, so subclasses override only the events they need.
     */
    open class LifecycleCallback {

        open fun onForeground() {}

        open fun onForegroundResume() {}

        open fun onBackground() {}
    }
}
