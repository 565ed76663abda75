/*
 * Exposes the ad endpoints as suspend functions that return the executed response, or null when
 * the service call is null.
 */
package com.tmall.campus.ad.api

import com.tmall.campus.ad.bean.AdConfigResource
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl

object AdRepository {

    /**
     * Created once, when the object is first used.
     */
    private val adApiService = APICenter.get().create(AdApiService::class.java)

    /**
     * 获取广告位资源
     * param String resourceId 广告位ID
     * param String platform   端类型
     * param String campusId   校园ID
     */
    suspend fun getAdResourceCode(
        resourceId: String,
        platform: String?,
        campusId: String?
    ): BaseResponse<AdResourceCode>? = adApiService.getAdData(
        resourceId,
        platform,
        campusId
    )?.executeImpl()

    /**
     * 获取广告位开关是否展示广告，以及每天展示次数
     */
    suspend fun getAdConfigCode(): BaseResponse<AdConfigResource>? =
        adApiService.getAdConfig()?.executeImpl()
}
