/*
 * Loads the list of users that can be mentioned, through the app's API center service, and returns
 * the response or null.
 */
package com.tmall.common.community.mention

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl

object MentionRepository {
    private val mentionApiService = APICenter.get().create(MentionApiService::class.java)

    suspend fun getMentionUserList(): BaseResponse<MentionUserListResult>? {
        val call = mentionApiService.getMentionUserList()
        return call?.executeImpl()
    }
}
