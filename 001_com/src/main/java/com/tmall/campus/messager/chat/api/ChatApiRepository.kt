/*
 * Wraps the session-update request as a suspend call on a service built once by APICenter; a null
 * call returns null.
 */
package com.tmall.campus.messager.chat.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl

object ChatApiRepository {
    private val chatApiService = APICenter.get().create(ChatApiService::class.java)

    suspend fun updateUserSession(cid: String): BaseResponse<Any>? = chatApiService.updateUserSession(cid)?.executeImpl()
}
