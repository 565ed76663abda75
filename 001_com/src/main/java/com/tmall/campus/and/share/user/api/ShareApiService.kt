/*
 * Declares one paged remote call whose endpoint is set by the annotated API name and version;
 * ShareRepository creates the implementation and executes the returned call.
 */
package com.tmall.campus.and.share.user.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.ui.bean.FollowedUserResponse

interface ShareApiService {
    @API(value = "mtop.tmall.campus.content.follow.followed.user.get", version = "1.0")
    fun getFollowOrFans(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("havanaId") havanaId: String?,
        @Field("followedType") followedType: String,
        @Field("pageCursor") pageCursor: String?,
    ): APICall<FollowedUserResponse>?
}
