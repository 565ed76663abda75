/*
 * Declares the IM token request used by AuthTokenProvider; the returned call may be null.
 */
package com.tmall.campus.im

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API

interface IMApiService {

    @API("mtop.tmall.campus.content.im.token.get", version = "1.0")
    fun getAuthToken(): APICall<AuthTokenInfo>?
}
