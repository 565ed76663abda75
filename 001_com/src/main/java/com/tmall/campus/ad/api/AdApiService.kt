package com.tmall.campus.ad.api

import com.tmall.campus.ad.bean.AdConfigResource
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

/**
 * 广告接口
 */
interface AdApiService {

    /**
     * 获取广告位资源
     * param String resourceId 广告位ID
     * param String platform   端类型
     * param String campusId   校园ID
     */
    @API(value = "mtop.tmall.campus.guide.delivering.recall.general.data.query", version = "1.0")
    fun getAdData(
        @Field(value = "resourceId") resourceId: String,
        @Field(value = "platform") platform: String?,
        @Field(value = "campusId") campusId: String?
    ): APICall<AdResourceCode>?

    /**
     * 获取广告位开关是否展示广告，以及每天展示次数
     */
    @API(value = "mtop.tmall.campus.guide.advertising.config.list", version = "1.0")
    fun getAdConfig():APICall<AdConfigResource>?
}
