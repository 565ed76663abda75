/*
 * Declares the remote card-parse call, which sends the url and channel fields; channel defaults to
 * android_app unless the caller overrides it.
 */
package com.tmall.campus.nfc.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

interface NfcApiService {
    @API("mtop.tmall.campus.guide.nfc.card.usr.parse", version = "1.0")
    fun parseCard(
        @Field("url") url: String?,
        @Field("channel") channel: String = "android_app"
    ): APICall<UserParseCardResponse>?

}
