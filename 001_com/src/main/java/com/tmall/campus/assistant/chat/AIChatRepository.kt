/*
 * Fetches a page of conversation detail through an AIChatApiService, created once from APICenter
 * when the object is first used.
 */
package com.tmall.campus.assistant.chat

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.assistant.chat.apiservice.AIChatApiService
import com.tmall.campus.assistant.chat.bean.AIChatDetailResponse

object AIChatRepository {
    
    val aiChatApiService: AIChatApiService = APICenter.get().create(AIChatApiService::class.java)
    
    suspend fun getDetail(
        conversationId: String,
        pageSize: Int  = 10,
        pageCursor: String? = null,
    ): BaseResponse<AIChatDetailResponse>? {
        // Returns null when the service call is null; otherwise the call is executed by
        // executeImplUseFailServMessage.
        return aiChatApiService.getDetail(conversationId, pageSize, pageCursor)?.executeImplUseFailServMessage()
    }
}
