/*
 * Parses splash ad resources, compares fresh data with the cached copy, and reads the remote
 * switches for operated ads and SDK initialization. compareAdCache serializes the new
 * AdResourceCode and passes it to compareAdResource, which resets the stored splash position to -1
 * when the download URL differs from the cached one. compareAdCache then overwrites the
 * ad_resource_list cache when the objects differ. Turning the operate switch off also clears that
 * cache.
 */
package com.tmall.campus.ad.takuad.splashad.utils

import android.os.Build

import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.mapper.AdMapper
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.kv.KVPreferences

object SplashAdUtil {

    /**
     * 本地缓存，区别比较
     */
    fun compareAdResource(adResource: String?, cacheData: String?) {
        // Both strings first go through handleAdResource, so malformed JSON on either side becomes
        // null before AdMapper extracts the URL.
        val isSame = AdMapper.getAdDownloadUrl(handleAdResource(cacheData)) == AdMapper.getAdDownloadUrl(handleAdResource(adResource))

        if (!isSame) {
            KVPreferences.put("ad_resource_splash_position", -1)
        }
    }

    /**
     * taku资源是否存在
     */
    fun splashResourceIsExit(adResource: String): Boolean {
            return AdMapper.splashResourceExist(handleAdResource(adResource))
    }

    /**
     * 解析广告资源 JSON，失败时返回 null
     */
    fun handleAdResource(adResource: String?): AdResourceCode? {
        return try {
            JSON.parseObject(adResource, AdResourceCode::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 运营广告 显示开关
     */
    fun operateAdSwitch(): Boolean {
        // The switch defaults to true when the config key is absent. When it is off, the cached
        // resource list is removed, so the next compareAdCache reads an empty cache.
        return if (!ConfigUtils.readBoolConfig("advertisement_operate_switch", true)) {
            KVPreferences.remove("ad_resource_list")
            false
        } else {
            true
        }
    }

    /**
     * taku广告是否初始化，受云控开关控制
     */
    fun takuAdSwitch(): Boolean {
        val tkInitSwitch = ConfigUtils.readBoolConfig("advertisement_taku_init_switch", true)
        // The switch value is logged at error level with the SDK version and returned unchanged.
        Logger.e("TakuAdSwitch", "switch: $tkInitSwitch, sdk: ${Build.VERSION.SDK_INT}")
        return tkInitSwitch
    }

    /**
     * jz广告是否初始化，受云控开关控制
     */
    fun jzAdSwitch(): Boolean {
        val jzInitSwitch = ConfigUtils.readBoolConfig("advertisement_jz_init_switch", true)
        Logger.e("JZAdSwitch", "switch: $jzInitSwitch, sdk: ${Build.VERSION.SDK_INT}")
        return jzInitSwitch
    }

    /**
     * 比较广告本地数据缓存
     */
    fun compareAdCache(data: AdResourceCode) {
        try {
            val cacheData = KVPreferences.get("ad_resource_list", "")
            val adData = JSON.toJSONString(data)
            compareAdResource(adData, cacheData)
            // The check uses AdResourceCode equality against the parsed cache. When they differ,
            // the serialized new data replaces the cache. Any exception, including a failed parse,
            // skips the write.
            val isNew = data != JSON.parseObject(cacheData, AdResourceCode::class.java)
            if (isNew) {
                KVPreferences.put("ad_resource_list", JSON.toJSONString(data))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
