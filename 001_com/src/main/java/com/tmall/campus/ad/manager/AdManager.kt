/*
 * Fetches the campus advertisement resource, downloads its images and passes the result to
 * CampusAd. An unsuccessful or null response clears the cached ad list. init starts the fetch on
 * an IO coroutine. The resource id is re-read from config on every fetch, and onConfigChanged also
 * updates it. isDownloading is shared between calls, so a fetch that starts while a download is
 * running returns at once.
 */
package com.tmall.campus.ad.manager

import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.api.AdRepository
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.mapper.AdMapper
import com.tmall.campus.ad.ubixad.splashad.utils.SplashAdUtil
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdManager : IConfigListener {

    @JvmField
    val RESOURCEID = if (AppInfo.env == 0) "16" else "15"
    const val CAMPUS_ADVERTISEMENT_RESOURCEID = "campus_advertisement_resourceId"

    const val PLATFORM = "Android"

    @JvmField
    var resourceId = RESOURCEID
    const val KEY_AD_RESOURCE_LIST = "ad_resource_list"

    const val TAG = "AdManager"

    // 添加一个标志表示是否正在下载图片
    @JvmField
    var isDownloading = false
    fun init() {
        CoroutineScope(Dispatchers.IO).launch {
            getAdResourceData()
        }
    }

    suspend fun getAdResourceData() {
        if (!SplashAdUtil.operateAdSwitch()) {
            return
        }
        // 如果正在下载图片，直接返回
        if (isDownloading) {
            return
        }
        // The config read here overwrites any id set earlier by onConfigChanged.
        resourceId = ConfigUtils.readStringConfig(CAMPUS_ADVERTISEMENT_RESOURCEID, RESOURCEID)

        // Sends "-1" as the campus id when SchoolUtils has none.
        val response: BaseResponse<AdResourceCode>? = AdRepository.getAdResourceCode(resourceId, PLATFORM, SchoolUtils.getCampusId() ?: "-1")
        // response 不为空 && 成功
        if (response != null && response.isSuccessful()) {
            val data = response.data
            // A successful response with null data does nothing and keeps the existing cache.
            if (data != null) {
                //判断广告id是否和缓存一致
                SplashAdUtil.compareAdCache(data)
                //将广告图map转链
                val adDownloadUrl = AdMapper.getAdDownloadUrl(data)

                // The finally block resets the flag even if the download throws; ad data is
                // updated only when downloadImage returns normally.
                isDownloading = true  // 开始下载
                try {
                    AdResourceManager.downloadImage(adDownloadUrl)
                    updateCampusAdData(data)
                } catch (e: Exception) {
                    println("An error occurred during image downloading: ${e.message}")
                } finally {
                    isDownloading = false  // 结束下载
                }
            }
        } else {
            //获取不到广告，清除缓存
            KVPreferences.remove(KEY_AD_RESOURCE_LIST)
        }
    }

    fun updateCampusAdData(bean: AdResourceCode) {
        CampusAd.updateAdData(bean)
    }


    override fun onConfigChanged(config: String, value: String?) {
        if (config == CAMPUS_ADVERTISEMENT_RESOURCEID) {
            // A null value falls back to the environment default.
            resourceId = value ?: RESOURCEID
        }
    }

}
