/*
 * On each return to foreground, reloads bottom tab info on an IO coroutine once the configured
 * interval has passed since the last load.
 */
package com.tmall.campus.and.main.lifecycle

import android.os.SystemClock
import android.util.Log

import com.tmall.campus.and.main.manager.MainTabManager
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.AppLifecycle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 回到前台时，按配置的间隔重新加载底部 Tab 信息
 */
class MainTabLifecycleCallback : AppLifecycle.LifecycleCallback() {
    /**
     * Uptime in ms captured when a load began, but written only after that load returns.
     */
    @JvmField
    var lastLoadTime = 0L

    companion object {
        const val DEFAULT_MAINTAB_REQUEST_INTERVAL = 60 * 1000
        const val TABBAR_CONFIG_CHECK_INTERVAL = "tabbar_config_check_interval"
    }

    /**
     * Read once per instance, falling back to 60000 ms.
     */
    @JvmField
    val interval: Int = ConfigUtils.readIntConfig(TABBAR_CONFIG_CHECK_INTERVAL, DEFAULT_MAINTAB_REQUEST_INTERVAL)

    override fun onForeground() {
        val currentTime = SystemClock.uptimeMillis()
        // With the default, returning 30 s after a load skips it; 60 s or more reloads.
        if (currentTime - lastLoadTime >= interval) {
            GlobalScope.launch(Dispatchers.IO) {
                Log.d("MainTabLifecycleCallback", "onBackground")
                MainTabManager.loadMainTabInfo()
                lastLoadTime = currentTime
            }
        }
    }

    override fun onBackground() {
    }

}
