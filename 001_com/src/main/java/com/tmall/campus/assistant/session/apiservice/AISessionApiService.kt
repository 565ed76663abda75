/*
 * Declares the remote calls for the AI assistant's chat sessions: a paged list, create, delete
 * one, and delete all. Each method is bound by @API to a named endpoint at version 1.0. Each
 * returns a nullable APICall wrapping its typed response, so callers must handle a null call.
 */
package com.tmall.campus.assistant.session.apiservice

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.assistant.session.bean.AIChatConversationResponse
import com.tmall.campus.assistant.session.bean.SessionDeleteResponse

/**
 * AI 会话历史列表 API 接口
 */
interface AISessionApiService {

    /**
     * With the defaults, this asks for 20 sessions and sends no cursor. The response also carries
     * a pageCursor and a hasMore flag.
     */
    @API(value = "mtop.tmall.campus.ai.agent.assistant.conversation.list", version = "1.0")
    fun getList(@Field("pageSize") pageSize: Int = 20, @Field("pageCursor") pageCursor: String? = null): APICall<AIChatConversationResponse>?

    // 创建会话
    @API(value = "mtop.tmall.campus.ai.agent.assistant.conversation.create" , version = "1.0")
    fun createSession(@Field("initialTopic") initialTopic:String?, @Field("extend") extend:String? = null) : APICall<AISessionCreateResponse>?

    @API(value = "mtop.tmall.campus.ai.agent.assistant.conversation.delete", version = "1.0")
    fun deleteSession(@Field("sessionId") sessionId:String): APICall<SessionDeleteResponse>?

    @API(value = "mtop.tmall.campus.ai.agent.assistant.conversation.delete.all", version = "1.0")
    fun clearSession(): APICall<SessionDeleteResponse>?
}
