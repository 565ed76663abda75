/*
 * Declares five remote calls, each bound by @API to an endpoint name and version, with every
 * argument sent under its @Field key. All except getReSample send type "photosolve" by default.
 * getDetail defaults to page 1 with pageSize 1000, while getList requires pageIndex and defaults
 * pageSize to 10. save is the only call declared as POST, and it returns a ConversationIdInfo
 * whose Long conversationId has the type that chat and getDetail accept.
 */
package com.tmall.campus.messager.photosolve.bean

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

/**
 * Every method returns a nullable APICall, so each call site has to handle null before using the
 * result.
 */
interface PhotoSolveApiService {

    /**
     * The reply is typed as Any, so no response shape is fixed here; content and image both
     * default to null, and subtype also defaults to "photosolve".
     */
    @API(value = "mtop.tmall.campus.guide.ai.chat", version = "1.0")
    fun chat(
        @Field("content") content: String? = null,
        @Field("image") image: String? = null,
        @Field("conversationId") conversationId: Long? = null,
        @Field("subtype") subtype: String = "photosolve",
        @Field("type") type: String = "photosolve"
    ): APICall<Any>?

    @API(value = "mtop.tmall.campus.guide.ai.conversation.detail", version = "1.0")
    fun getDetail(
        @Field("conversationId") conversationId: Long? = null,
        @Field("pageSize") pageSize: Int = 1000,
        @Field("pageIndex") pageIndex: Int = 1,
        @Field("type") type: String = "photosolve"
    ): APICall<PhotoSolveDetailResponse>?

    @API(value = "mtop.tmall.campus.guide.ai.conversation.list", version = "1.0")
    fun getList(
        @Field("pageIndex") pageIndex: Int,
        @Field("pageSize") pageSize: Int = 10,
        @Field("type") type: String = "photosolve"
    ): APICall<PhotoSolveConversionResponse>?

    @API(value = "mtop.tmall.campus.guide.ai.conversation.save", method = "POST", version = "1.0")
    fun save(
        @Field("role") role: String?,
        @Field("conversationId") conversationId: Long? = null,
        @Field("content") content: String? = null,
        @Field("image") image: String? = null,
        @Field("width") width: Int? = null,
        @Field("height") height: Int? = null,
        @Field("conversationKey") conversationKey: String? = null,
        @Field("type") type: String = "photosolve"
    ): APICall<ConversationIdInfo>?

    @API(value = "mtop.tmall.campus.guide.delivering.recall.general.data.query", version = "1.0")
    fun getReSample(
        @Field("resourceId") resourceId: String,
        @Field("resourceFrameId") resourceFrameId: String
    ): APICall<ResourceResponse>?
}
