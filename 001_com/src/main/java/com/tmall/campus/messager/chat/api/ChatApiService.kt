/*
 * Declares one request that sends cid under the field name cid to the annotated API name, version
 * 1.0.
 */
package com.tmall.campus.messager.chat.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

interface ChatApiService {
    @API(value = "mtop.tmall.campus.content.user.session.update", version = "1.0")
    fun updateUserSession(@Field("cid") cid : String) : APICall<Any>?
}
