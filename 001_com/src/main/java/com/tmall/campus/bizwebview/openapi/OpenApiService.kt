/*
 * Declares the API call that fetches an AuthToken, bound by @API to a named service and version.
 */
package com.tmall.campus.bizwebview.openapi

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.bizwebview.openapi.bean.AuthToken

interface OpenApiService {
    @API(value = "mtop.tmall.campus.user.phone.access.token.get", version = "1.0")
    fun getAuthToken(): APICall<AuthToken?>?
}
