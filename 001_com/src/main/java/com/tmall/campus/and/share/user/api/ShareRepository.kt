/*
 * Wraps the service in a suspending call; the implementation is created once, on first use of the
 * object, and each request builds an APICall and executes it through executeImpl.
 */
package com.tmall.campus.and.share.user.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.ui.bean.FollowedUserResponse

object ShareRepository {
    private val apiService = APICenter.get().create(ShareApiService::class.java)

    suspend fun getFollowOrFans(
        pageNum: Int,
        pageSize: Int,
        havanaId: String?,
        followedType: String,
        pageCursor: String?,
    ): BaseResponse<FollowedUserResponse>? {
        // A null APICall yields a null response.
        return apiService.getFollowOrFans(
            pageNum = pageNum,
            pageSize = pageSize,
            havanaId = havanaId,
            followedType = followedType,
            pageCursor = pageCursor
        )?.executeImpl()
    }
}
