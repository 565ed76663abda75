/*
 * Declares the home page backend calls that APICenter builds into APICall objects: the page
 * framework by page id, the main tab configuration and the quick-link details. Each annotation
 * names an API and its version, and each @Field names a request parameter.
 */
package com.tmall.campus.home.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.home.Constants
import com.tmall.campus.home.bean.MainTabResource
import com.tmall.campus.home.main.bean.MainPageInfo
import com.tmall.campus.home.main.bean.QuickLinkDetail

/**
 * 首页数据接口
 */
interface MainPageApiService {

    /**
     * SchoolToolsApiService calls this same route with only pageId.
     */
    @API(value = Constants.MAIN_MTOP_API, version = "1.0")
    fun getMainPageFramework(
        @Field("pageId") pageId: String,
        @Field("isPreview") isPreView: String?,
        @Field("draft") draft: String?,
        @Field("extParam") extParam: String?,
    ): APICall<MainPageInfo>?

    @API(value = "mtop.tmall.campus.guide.delivering.recall.general.data.query", version = "1.0")
    fun getMainTabConfigure(
        @Field("resourceId") resourceId: String,
        @Field("platform") platform: String?,
    ): APICall<MainTabResource?>?

    @API(value = "mtop.tmall.campus.app.quicklink.detail.get", version = "1.0")
    fun getQuickLinkDetail(): APICall<QuickLinkDetail>?

}
