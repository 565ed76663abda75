/*
 * Keeps a cached JSON copy of the splash ad resource under the key ad_resource_list and reads
 * feature switches from ConfigUtils. compareAdCache checks fresh data against that cache. It
 * resets the stored splash position to -1 when the download URL changes and then rewrites the
 * cache if the data differs. operateAdSwitch also deletes the cache whenever the operate switch is
 * off.
 */
package com.tmall.campus.ad.ubixad.splashad.utils

import android.os.Build

import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.mapper.AdMapper
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.kv.KVPreferences

/**
 * 开屏广告辅助工具类
 */
object SplashAdUtil {
    const val ADVERTISEMENT_UBIX_INIT_SWITCH = "advertisement_ubix_init_switch"
    const val ADVERTISEMENT_TAKU_INIT_SWITCH = "advertisement_taku_init_switch"

    /**
     * 运营开屏广告开关
     */
    const val ADVERTISEMENT_OPERATE_SWITCH = "advertisement_operate_switch"

    /**
     * 比对开屏广告缓存
     */
    fun compareAdCache(data: AdResourceCode) {
        // Any failure while serializing, parsing or storing is printed and swallowed, so the cache
        // keeps whatever it held before the failing step.
        try {
            val cacheData = KVPreferences.get("ad_resource_list", "")
            val dataJson = JSON.toJSONString(data)
            // 比对本地缓存
            compareAdResource(dataJson, cacheData)
            val responseAdResource: AdResourceCode? =
                JSON.parseObject(cacheData, AdResourceCode::class.java)
            // The write happens only when AdResourceCode's equals reports a difference, so an
            // unchanged fetch leaves storage untouched.
            if (data != responseAdResource) {
                KVPreferences.put("ad_resource_list", JSON.toJSONString(data))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 比对开屏广告素材
     */
    fun compareAdResource(adResource: String?, cacheData: String?) {
        if (AdMapper.getAdDownloadUrl(handleAdResource(cacheData)) !=
            AdMapper.getAdDownloadUrl(handleAdResource(adResource))
        ) {
            // When the two download URLs do not match, the stored position is reset to -1;
            // matching URLs leave it unchanged.
            KVPreferences.put("ad_resource_splash_position", -1)
        }
    }

    fun handleAdResource(adResource: String?): AdResourceCode? {
        var adResourceCode: AdResourceCode? = null
        // A parse exception is swallowed and yields null, so callers cannot tell malformed JSON
        // from an absent resource.
        try {
            adResourceCode =
                JSON.parseObject(adResource, AdResourceCode::class.java)
        } catch (e: Exception) {
        }
        return adResourceCode
    }

    /**
     * 开屏资源是否存在
     */
    fun splashResourceIsExit(adResource: String): Boolean {
        return AdMapper.splashResourceExist(handleAdResource(adResource))
    }

    /**
     * 获物理广告开关状态
     */
    fun adSwitch(): Boolean {
        // Defaults to true when the config has no value, and each call logs the result and the SDK
        // level at error level.
        val switch = ConfigUtils.readBoolConfig(ADVERTISEMENT_UBIX_INIT_SWITCH, true)
        Logger.e("AdSwitch", "switch: $switch, sdk: ${Build.VERSION.SDK_INT}")
        return switch
    }

    /**
     * 获取校园活动开屏开关状态
     */
    fun operateAdSwitch(): Boolean {
        val switch = ConfigUtils.readBoolConfig(ADVERTISEMENT_OPERATE_SWITCH, true)
        if (!switch) {
            // With the switch off, every call clears the cached resource, so a later switch-on
            // starts with no cache.
            KVPreferences.remove("ad_resource_list")
        }
        return switch
    }

    /**
     * 获物理广告开关状态
     */
    fun takuAdSwitch(): Boolean {
        val switch = ConfigUtils.readBoolConfig(ADVERTISEMENT_TAKU_INIT_SWITCH, true)
        Logger.e("TakuAdSwitch", "switch: $switch, sdk: ${Build.VERSION.SDK_INT}")
        return switch
    }
}
