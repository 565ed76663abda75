/*
 * Declares two campus AI assistant endpoints: chat posts one message into a session, and getDetail
 * reads a page of that session's stored messages.
 */
package com.tmall.campus.assistant.chat.apiservice

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.assistant.chat.bean.AIChatDetailResponse

interface AIChatApiService {

    // 发送聊天消息
    @API(
        value = "mtop.tmall.campus.ai.agent.assistant.chat",
        method = "POST",
        version = "1.0"
    )
    /**
     * The result type is Any, so the reply body is not mapped here; retry defaults to false, and
     * attachments and extraInfo default to null.
     */
    fun chat(
        @Field("sessionId") sessionId: String?,
        @Field("localMsgId") localMsgId: String?,
        @Field("content") content: String?,
        @Field("messageType") messageType: String?,
        @Field("attachments") attachments: String? = null,
        @Field("retry") retry: Boolean? = false,
        @Field("extraInfo") extraInfo: String? = null,
    ): APICall<Any>?

    // 获取会话详情
    @API(
        value = "mtop.tmall.campus.ai.agent.assistant.conversation.detail",
        version = "1.0"
    )
    /**
     * pageSize defaults to 10; the returned AIChatDetailResponse carries pageCursor and hasMore
     * for fetching the next page.
     */
    fun getDetail(
        @Field("sessionId") sessionId: String? = null,
        @Field("pageSize") pageSize: Int = 10,
        @Field("pageCursor") pageCursor: String? = null
    ): APICall<AIChatDetailResponse>?

}
