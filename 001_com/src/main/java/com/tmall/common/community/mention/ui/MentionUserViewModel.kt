/*
 * Loads the mention candidates from MentionRepository and publishes them as a BaseResponse through
 * LiveData, using postValue so the coroutine may run on any thread. On success, a missing users
 * list becomes an empty list. On failure or a null response, data is null and code and message are
 * passed through when present.
 */
package com.tmall.common.community.mention.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.common.community.mention.MentionRepository
import com.tmall.common.community.mention.MentionUserInfo
import com.tmall.common.community.mention.MentionUserListResult

class MentionUserViewModel : ViewModel() {

    val mentionUserList = MutableLiveData<BaseResponse<List<MentionUserInfo>>>()

    suspend fun loadMentionUsers() {
        val result = MentionRepository.getMentionUserList()
        if (result?.isSuccessful() == true) {
            val resultData = result.data as MentionUserListResult?
            mentionUserList.postValue(
                BaseResponse(
                    result.code,
                    result.message,
                    resultData?.users ?: emptyList()
                )
            )
        } else {
            mentionUserList.postValue(
                BaseResponse(
                    result?.code, result?.message, null
                )
            )
        }
    }
}
