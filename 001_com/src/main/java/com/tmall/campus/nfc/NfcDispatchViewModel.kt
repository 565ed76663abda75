/*
 * Holds the latest card-parse response as LiveData; parseCard suspends on the repository call and
 * posts the result, so observers receive it on the main thread.
 */
package com.tmall.campus.nfc

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.nfc.api.NfcRepository
import com.tmall.campus.nfc.api.UserParseCardResponse

class NfcDispatchViewModel : ViewModel() {

    val nfcCardInfo : MutableLiveData<BaseResponse<UserParseCardResponse>> = MutableLiveData()

    suspend fun parseCard(url: String?) {
        nfcCardInfo.postValue(NfcRepository.parseCard(url))
    }

}
