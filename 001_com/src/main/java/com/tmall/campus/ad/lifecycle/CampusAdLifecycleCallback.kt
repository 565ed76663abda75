/*
 * Refreshes ad resource and ad config data when the app comes to the foreground, throttled by a
 * configured interval; onForeground compares uptime with lastLoadTime and fetches both on an IO
 * coroutine, recording the time afterwards.
 */
package com.tmall.campus.ad.lifecycle

import android.os.SystemClock
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.manager.AdManager
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/***
 * 后台进前台获取广告数据
 */
class CampusAdLifecycleCallback : AppLifecycle.LifecycleCallback() {

    /**
     * Uptime in milliseconds of the last refresh, set inside the coroutine.
     */
    @JvmField
    var lastLoadTime: Long = 0

    companion object {
        const val ADVERTISEMENT_LOAD_INTERVAL = "advertisement_load_interval"
        const val DEFAULT_ADVERTISEMENT_LOAD_INTERVAL = 1 * 60 * 1000 // 默认1分钟
    }

    /**
     * In milliseconds, read once per instance; the default is 60000.
     */
    @JvmField
    val interval: Int =
        ConfigUtils.readIntConfig(ADVERTISEMENT_LOAD_INTERVAL, DEFAULT_ADVERTISEMENT_LOAD_INTERVAL)

    override fun onForeground() {
        val currentSystemTime: Long = SystemClock.uptimeMillis()
        // With the 60000 default, returning 45000 ms after a load skips the fetch.
        if (currentSystemTime - lastLoadTime >= interval) {
            GlobalScope.launch(Dispatchers.IO) {
                Logger.d("CampusAdLifecycleCallback", "onBackground")
                AdManager.getAdResourceData()
                AdConfigManager.getAdConfigData()
                lastLoadTime = currentSystemTime
            }
        }
    }

    override fun onBackground() {
    }

}
