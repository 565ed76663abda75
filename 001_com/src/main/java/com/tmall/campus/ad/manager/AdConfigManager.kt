/*
 * Keeps the ad slot configuration: getAdConfigData fetches it from AdRepository and stores it as
 * JSON in KVPreferences, and the read methods parse it back into AdConfig entries matched by
 * advertisingResourceCode. If the stored list is missing or unreadable, getAdConfig falls back to
 * a Base64 list from the config center. The parsed list lives in the shared adConfig field, which
 * getAdConfig reloads on every call and the other lookups load only while it is null.
 */
package com.tmall.campus.ad.manager

import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.api.AdRepository
import com.tmall.campus.ad.bean.AdConfigData
import com.tmall.campus.ad.bean.AdConfigResource
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.enums.AdSdkSourceType
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.Base64Utils
import com.tmall.campus.utils.JsonUtil
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdConfigManager {
    private const val TAG = "AdConfigManager"
    private const val KEY_AD_CONFIG = "ad_config"

    fun init() {
        // The scope is not kept anywhere, so init returns before the cache is written and the
        // fetch cannot be cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            getAdConfigData()
        }
    }

    suspend fun getAdConfigData() {
        val response = AdRepository.getAdConfigCode()
        // Only a successful response with non-null data overwrites the cache; otherwise the
        // previous value stays.
        if (response?.isSuccessful() == true) {
            response.data?.let {
                KVPreferences.put(KEY_AD_CONFIG, JSON.toJSONString(it))
            }
        }
    }

    /**
     * True only when the data serializes to exactly the cached string; an empty cache or a
     * serialization error gives false.
     */
    suspend fun compareCache(data: AdResourceCode) = withContext(Dispatchers.IO) {
        val cacheData = KVPreferences.get(KEY_AD_CONFIG, "")
        return@withContext if (cacheData.isNotEmpty()) {
            try {
                val cacheString = JSON.toJSONString(data)
                cacheString == cacheData
            } catch (e: Exception) {
                false
            }

        } else {
            false
        }

    }

    /**
     * Parses on every call and returns null when the cache is blank, fails to parse or has no
     * result; UBIX entries are dropped, but null entries pass the filter.
     */
    fun adConfigResource(): List<AdConfigResource.AdConfig?>? {
        var adConfigResource: MutableList<AdConfigResource.AdConfig?>? = null
        try {
            val configStr = KVPreferences.get(KEY_AD_CONFIG, "")
            if (configStr.isNotBlank()) {
                val data =
                    JSON.parseObject(configStr, AdConfigResource::class.java)
                adConfigResource = data?.result?.let { result ->
                    mutableListOf<AdConfigResource.AdConfig?>().apply {
                        for (adConfig in result) {
                            if (adConfig?.programAdSourceType != AdSdkSourceType.UBIX.value) {
                                add(adConfig)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return adConfigResource
    }

    /**
     * Read at most once, on the first fallback in getAdConfig, so later config-center changes are
     * not seen.
     */
    private val defaultAdConfig  by lazy {
        getLoactionAdConfig()
    }
    /**
     * 云端兜底配置
     */
    fun getLoactionAdConfig(): List<AdConfigResource.AdConfig?>? {
        try {
            val ubixConfigStr = ConfigUtils.readStringConfig(
                ADVERTISEMENT_UBIX_CONFIGLIST,
                ""
            )

            // A decoded value that is not JSON, or any exception, yields null.
            val ubixConfigStrDecode = Base64Utils.decodeToString(ubixConfigStr)
            if (JsonUtil.isJson(ubixConfigStrDecode)) {
                val data = JSON.parseObject(ubixConfigStrDecode, AdConfigResource::class.java)
                return data?.result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
    private var adConfig : List<AdConfigResource.AdConfig?>? = null
    /**
     * Uses the first matching entry; toBooleanStrictOrNull accepts only exact "true"/"false", so a
     * missing isShow means shown and a missing androidIsOpen means false. Example: hasOpenFatigue
     * "true" with dayFatigueNum "3" gives 3, an unparsable number gives 0, and hasOpenFatigue
     * "True" gives 9999.
     */
    fun getAdConfig(programNode: String): AdConfigData {
        adConfigResource()?.let {
            adConfig = it
        } ?: kotlin.run {
            adConfig = defaultAdConfig
        }
        adConfig?.let {

            for (config in it) {
                if (programNode == config?.advertisingResourceCode) {
                    val isCacheShow = config.androidIsOpen?.toBooleanStrictOrNull() ?: false
                    val isShow = config.isShow?.toBooleanStrictOrNull() ?: true
                    val fatigueCount = if (config.hasOpenFatigue?.toBooleanStrictOrNull() == true) {
                        config.dayFatigueNum?.toIntOrNull() ?: 0
                    } else 9999

                    return AdConfigData(isCacheShow, fatigueCount, isShow)
                }
            }
        }
        return AdConfigData(false, 0, false)
    }
    fun getProgramType(nodeId: String): String? {
        // This does not fall back to defaultAdConfig, so it finds nothing until a cached config
        // exists or getAdConfig has run.
        if (adConfig == null) {
            adConfig = adConfigResource()
        }
        adConfig?.let {
            for (config in it) {
                if (nodeId == config?.advertisingResourceCode) {
                    return config.programAdType
                }
            }
        }
        return null
    }
    /**
     * A null nodeId matches the first entry that is null or has a null advertisingResourceCode.
     */
    fun getProgramData(nodeId: String?): AdConfigResource.AdConfig? {
        if (adConfig == null) {
            adConfig = adConfigResource()
        }
        adConfig?.let {
            for (config in it) {
                if (nodeId == config?.advertisingResourceCode) {
                    return config
                }
            }
        }
        return null
    }
    fun getProgramAdId(nodeId: String?): String? {
        if (adConfig == null) {
            adConfig = adConfigResource()
        }
        adConfig?.let {
            for (config in it) {
                if (nodeId == config?.advertisingResourceCode) {
                    return config?.androidAdId
                }
            }
        }
        return null
    }

    fun getIsShowStatus(nodeId: String?): Boolean {
        if (adConfig == null) {
            adConfig = adConfigResource()
        }
        adConfig?.let {
            for (config in it) {
                if (nodeId == config?.advertisingResourceCode) {
                    // A missing or unparsable isShow counts as hidden here, the opposite of
                    // getAdConfig's default.
                    return config?.isShow?.toBooleanStrictOrNull() ?: false
                }
            }
        }
        return false
    }

    fun getTopLimit(): Int {
        return ConfigUtils.readIntConfig(ADVERTISEMENT_MIX_TOPLIMIT, 5)
    }

    fun checkEnableShow(nodeId: String?): Boolean {
        // Without a campus id the slot is never shown.
        SchoolUtils.getCampusId() ?: kotlin.run {
            return false
        }
        if (adConfig == null) {
            adConfig = adConfigResource()
        }
        adConfig?.let {
            for (config in it) {
                if (nodeId == config?.advertisingResourceCode) {
                    return config?.isShow?.toBooleanStrictOrNull() ?: false//如果有开启配置
                }
            }
        }
        return false
    }

    private const val ADVERTISEMENT_UBIX_CONFIGLIST = "advertisement_ubix_configList"
    private const val ADVERTISEMENT_MIX_TOPLIMIT = "advertisement_mix_toplimit"

}
