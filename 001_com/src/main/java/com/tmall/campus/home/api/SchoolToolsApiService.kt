/*
 * Declares the school tools request, which calls the same route as the main page framework and
 * sends only pageId.
 */
package com.tmall.campus.home.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.ui.bean.SchoolToolsResourceCode

interface SchoolToolsApiService {

    //  校园小工具
    @API(value = "mtop.tmall.kangaroo.core.service.route.FixResPageRecommend", version = "1.0")
    fun getSchoolToolsData(
        @Field("pageId") pageId: String
    ): APICall<SchoolToolsResourceCode>?
}
