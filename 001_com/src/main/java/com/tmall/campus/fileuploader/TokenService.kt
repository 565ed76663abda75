/*
 * Declares the remote call that fetches an STSTokenInfo, returned as a nullable APICall.
 */
package com.tmall.campus.fileuploader

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API

interface TokenService {
    @API("mtop.tmall.campus.content.basic.ststoken.get.dir", version = "1.0")
    fun getToken(): APICall<STSTokenInfo>?
}
