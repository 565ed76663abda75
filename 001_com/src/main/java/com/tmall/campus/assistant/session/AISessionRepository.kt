/*
 * Exposes the AI session endpoints of AISessionApiService as suspend functions for creating,
 * paging, deleting and clearing sessions. Each call creates the service from APICenter.
 */
package com.tmall.campus.assistant.session

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.assistant.session.apiservice.AISessionApiService
import com.tmall.campus.assistant.session.apiservice.AISessionCreateResponse
import com.tmall.campus.assistant.session.bean.SessionDeleteResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AISessionRepository {

    /**
     * Switches to Dispatchers.IO and unwraps the result to its data. It gives null when the
     * service returns no call or the result has no data.
     */
    suspend fun createSession(initialTopic: String? = null, extend: String? = null): AISessionCreateResponse? = withContext(Dispatchers.IO) {
        APICenter.get()
            .create(AISessionApiService::class.java)
            .createSession(initialTopic, extend)
            ?.executeImplUseFailServMessage()
            ?.data
    }

    /**
     * Unlike createSession, this and the two methods below stay on the caller's dispatcher. They
     * return the executeImpl result itself rather than its data.
     */
    suspend fun getConversationList(pageCursor: String?) = APICenter.get().create(
        AISessionApiService::class.java
    ).getList(pageCursor = pageCursor)?.executeImpl()

    suspend fun deleteSession(sessionId: String): BaseResponse<SessionDeleteResponse>? {
        return APICenter.get().create(AISessionApiService::class.java).deleteSession(sessionId)?.executeImpl()
    }

    suspend fun clearSession(): BaseResponse<SessionDeleteResponse>? {
        return APICenter.get().create(AISessionApiService::class.java).clearSession()?.executeImpl()
    }
}
