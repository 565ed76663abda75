/*
 * Fetches the app config when the task runs and again each time the app goes to the background,
 * and writes its photo-solving and gray-mode flags to ConfigKVPreferences. The first fetch is
 * followed by the grand-promotion config request in the same coroutine. lastRequestTime limits
 * fetches to one per REQUEST_INTERVAL.
 */
package com.tmall.campus.launcher.job

import com.tmall.campus.launcher.api.InitJobRepository
import com.tmall.campus.launcher.provider.GrandPromotionConfigProvider
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.kv.ConfigKVPreferences
import com.tmall.ighw.wireless.task.annotations.Task
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Task(
    keyJob = false,
    name = "config",
    priority = 5,
    procNamePattern = "[a-zA-Z.]+"
)
class ConfigInitJob : Runnable {

    @JvmField
    var lastRequestTime: Long = 0

    companion object {
        /**
         * 10,000 ms, so a background event 5 s after a fetch is ignored.
         */
        const val REQUEST_INTERVAL = 1000 * 10
        const val TAG = "ConfigInitJob"
    }

    override fun run() {
        GlobalScope.launch {
            getConfig()
            GrandPromotionConfigProvider.getGrandPromotionConfig()
        }
        AppLifecycle.registerAppLifecycleCallback(object : AppLifecycle.LifecycleCallback() {
            override fun onBackground() {
                GlobalScope.launch {
                    getConfig()
                }
            }
        })
    }

    suspend fun getConfig() {
        val nowTime = System.currentTimeMillis()
        if (nowTime - lastRequestTime < REQUEST_INTERVAL) {
            return
        }
        // Set before the request is made, so a failed request still blocks retries for the whole
        // interval.
        lastRequestTime = nowTime
        val response = InitJobRepository.getConfig()
        // If the data or a flag is missing, defaults are written: photo solving on and gray mode
        // off. A null or unsuccessful response writes nothing.
        if (response != null && response.isSuccessful) {
            with(response.data){
                val enablePhotoSolving = this?.enablePhotoSolving ?: true
                ConfigKVPreferences.putBoolean("enablePhotoSolving", enablePhotoSolving)
                val enableGrayMode = this?.enableGrayMode ?: false
                ConfigKVPreferences.putBoolean("enableGrayMode", enableGrayMode)
            }
        }
    }
}
