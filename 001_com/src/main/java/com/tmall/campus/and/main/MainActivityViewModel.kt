/*
 * Fetches the online bottom-tab configuration, checks it with MainTabDataCheck, caches it as JSON
 * in KVPreferences and publishes it through mainTabResource. loadMainTabConfig reads the cache
 * through getMainTabCache so that it can skip posting when the fetched data matches what is
 * already stored. The resource id used for the request lives in the companion object and is shared
 * by all instances.
 */
package com.tmall.campus.and.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.tmall.campus.and.main.manager.MainTabManager
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.home.api.MainRepository
import com.tmall.campus.home.bean.MainTabResource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivityViewModel : ViewModel() {

    val mainTabResource = MutableLiveData<BaseResponse<MainTabResource?>>()

    /**
     * Must be called from a coroutine. It posts nothing when the switch is off, the request fails,
     * the data is null or the data equals the cached copy.
     */
    suspend fun loadMainTabConfig() {
        if (!MainTabManager.tabBarSwitch()) {
            // Clearing the cache when the switch is off keeps getMainTabCache from returning an
            // old configuration later.
            KVPreferences.remove(KEY_MAIN_TAB_CONFIG)
            return
        }
        // resourceId is a companion var, so every reader sees the value most recently read from
        // config, with RESOURCEID as the default.
        resourceId =
            ConfigUtils.readStringConfig(CAMPUS_MAIN_TAB_RESOURCEID, RESOURCEID)
        val response = MainRepository.getMainTabConfigure(resourceId, PLATFORM)
        val old = getMainTabCache()
        if (response?.isSuccessful == true && response.data != null && response.data != old) {
            if (MainTabDataCheck.checkTabConfig(response.data!!)) {
                KVPreferences.put(KEY_MAIN_TAB_CONFIG, JSON.toJSONString(response.data))
                mainTabResource.postValue(response)
            } else {
                // Invalid data removes the cache and posts null, so observers drop any previously
                // shown configuration.
                KVPreferences.remove(KEY_MAIN_TAB_CONFIG)
                mainTabResource.postValue(null)
            }
        }
    }

    suspend fun getMainTabCache(): MainTabResource? {
        return withContext(Dispatchers.IO) {
            // An empty default means a missing key returns null without any parsing.
            val mainTabJson = KVPreferences.get(KEY_MAIN_TAB_CONFIG, "")
            if (mainTabJson.isNotEmpty()) {
                try {
                    JSON.parseObject(mainTabJson, MainTabResource::class.java)
                } catch (e: Exception) {
                    // Unparsable JSON is treated the same as having no cache.
                    e.printStackTrace(); null
                }
            } else {
                null
            }
        }
    }

    companion object {
        private const val KEY_MAIN_TAB_CONFIG = "main_tab_config"
        private const val PLATFORM = "Android"
        /**
         * Set to "130" when AppInfo.env is 0 and to "71" otherwise.
         */
        val RESOURCEID =  if (AppInfo.env == 0) "130" else "71"
        private const val CAMPUS_MAIN_TAB_RESOURCEID = "campus_main_tab_resourceId"

        var resourceId = RESOURCEID
    }
}
