/*
 * Singleton that creates the API service once through APICenter and runs parseCard as a suspending
 * call, returning null when no call is produced.
 */
package com.tmall.campus.nfc.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.bean.BaseResponse

object NfcRepository {
    private val nfcApiService = APICenter.get().create(NfcApiService::class.java)

    suspend fun parseCard(url: String?): BaseResponse<UserParseCardResponse>? {
        return nfcApiService
            .parseCard(url)
            ?.executeImpl()
    }
}
