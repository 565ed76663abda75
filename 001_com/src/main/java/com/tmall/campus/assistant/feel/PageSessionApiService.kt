/*
 * Declares one POST call that reports a page session by its id, with an optional name and API
 * details, and returns a call that yields the success response.
 */
package com.tmall.campus.assistant.feel

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

interface PageSessionApiService {
    @API(method = "POST", value = "mtop.tmall.campus.ai.agent.assistant.event.feel", version = "1.0")
    fun feelPageSession(@Field("pageSessionId") pageSessionId: String?, @Field("name") name: String? = null, @Field("apiDetails") apiDetails: String? = null): APICall<PageSessionReportResponse>?
}
