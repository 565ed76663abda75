/*
 * Fetches splash ad resource data, updates the ad cache, downloads its images, and returns the
 * data as a JSON string. It returns null when the ad switch is off or the request fails. Timings
 * for the API call, the image download and the whole run are reported to SplashTracker. The
 * resource id starts from an environment default and is replaced by the config center value on
 * every call.
 */
package com.tmall.campus.launcher

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.api.AdRepository
import com.tmall.campus.ad.manager.AdResourceManager
import com.tmall.campus.ad.mapper.AdMapper
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker
import com.tmall.campus.ad.ubixad.splashad.utils.SplashAdUtil
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.AppInfo

class SplashViewModel : ViewModel() {

    companion object{
        const val PLATFORM = "Android"
        const val CAMPUS_ADVERTISEMENT_RESOURCEID = "campus_advertisement_resourceId"
    }

    /**
     * Default id chosen by whether AppInfo.getEnv() is 0. It serves as the config fallback.
     */
    private var resourceId: String = if (AppInfo.getEnv() == 0) "16" else "15"

    suspend fun getAdResource(): String?{
        //判断业务开关，关闭状态下直接返回
        if (SplashAdUtil.operateAdSwitch().not()){
            return null
        }

        // 通过配置中心获取资源id
        resourceId = ConfigUtils.readStringConfig(CAMPUS_ADVERTISEMENT_RESOURCEID, resourceId)

        // 总耗时计时起点－调用API 至 下载完图片
        val timer = SystemClock.uptimeMillis()

        //获取campusId
        val campusId = SchoolUtils.getCampusId() ?: "-1"

        //先请求广告资源
        val response = AdRepository.getAdResourceCode(resourceId, PLATFORM, campusId)
        //广告资源Api耗时
        SplashTracker.operateAdApiTime((SystemClock.uptimeMillis() - timer).toString())
        // All three checks must pass. Otherwise null is returned and no download or total time is
        // reported.
        if (response != null && response.isSuccessful() && response.data != null){

            // Errors in caching or downloading are only printed, and the data is still returned as
            // JSON below.
            try {
                //更新广告缓存数据
                response.data?.run {
                    SplashAdUtil.compareAdCache(this)
                    CampusAd.updateAdData(this)
                }

                //下载广告图片
                val timeDownLoad = SystemClock.uptimeMillis()
                // Data is read again here, and the non-null check above is what the !! relies on.
                AdMapper.getAdDownloadUrl(response.data!!).run{
                    AdResourceManager.downloadImage(this)
                }
                //广告下载总耗时－从调用下载方法至图片下载
                SplashTracker.operateAdDownloadTime((SystemClock.uptimeMillis() - timeDownLoad).toString())
            }catch (e:Exception){
                e.printStackTrace()
            }

            // 总耗时-从被加载至下载资源完成
            SplashTracker.operateAdTotalTimeout((SystemClock.uptimeMillis() - timer).toString())

            // The total time is reported even when the try block failed.
            return JSON.toJSONString(response.data)
        }

        return null
    }

}
