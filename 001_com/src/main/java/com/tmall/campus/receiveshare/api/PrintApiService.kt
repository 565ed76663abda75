/*
 * One generic remote call. requestType picks the operation, requestJson carries its JSON
 * arguments, and the reply is a PrintDataWrapper.
 */
package com.tmall.campus.receiveshare.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

interface PrintApiService {

    @API(value = "mtop.tmall.campus.share.applet.general.service", version = "1.0")
    fun request(
        @Field("requestType") requestType: String,
        @Field("requestJson") requestJson: String
    ): APICall<PrintDataWrapper>?
}
