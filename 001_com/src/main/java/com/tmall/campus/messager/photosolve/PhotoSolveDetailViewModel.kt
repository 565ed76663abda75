/*
 * Holds the record id and fetches its detail from PhotoSolveRepository in viewModelScope, posting
 * the response to result for the detail screen to observe. Set id before calling getDetail.
 */
package com.tmall.campus.messager.photosolve

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.messager.photosolve.bean.PhotoSolveDetailResponse
import com.tmall.campus.messager.photosolve.bean.PhotoSolveRepository
import kotlinx.coroutines.launch

class PhotoSolveDetailViewModel : ViewModel() {

    var id: Long = 0
    val result = MutableLiveData<BaseResponse<PhotoSolveDetailResponse>>()

    fun getDetail() {
        viewModelScope.launch {
            result.postValue(PhotoSolveRepository.getDetail(id))
        }
    }

}
