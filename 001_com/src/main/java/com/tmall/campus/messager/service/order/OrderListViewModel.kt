/*
 * Loads the order list for bizId one page at a time from CustomerServiceApiRepository. It posts
 * each raw response and a paging LoadState through LiveData. loadFirstPage resets and asks for
 * page 1, and loadNextPage asks for the page after the last one that loaded successfully.
 */
package com.tmall.campus.messager.service.order

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.messager.service.api.CustomerServiceApiRepository
import com.tmall.campus.messager.service.api.OrderListInfo
import com.chad.library.adapter4.loadState.LoadState

class OrderListViewModel : ViewModel() {

    companion object {
        /**
         * Used only to judge whether more pages may follow. The shown code does not pass it to the
         * repository.
         */
        const val PAGE_SIZE = 10
    }

    var bizId: String? = null

    var curPage = 0

    val orderListResponse = MutableLiveData<BaseResponse<OrderListInfo>>()
    var loadState = MutableLiveData<LoadState>()

    suspend fun getOrderList(page: Int) {
        val response = CustomerServiceApiRepository.getOrderList(page, bizId)
        if (response != null && response.isSuccessful) {
            // Advances only on success, so a failed next page is requested again on the following
            // loadNextPage.
            curPage = page
            orderListResponse.postValue(response)
            // Null entries are dropped before counting. A page of 10 gives NotLoading(false).
            // Seven orders on page 1 give None, and seven on page 3 give NotLoading(true).
            val orders = response.data?.data?.orderListResponses?.filterNotNull().orEmpty()
            // A full page means more pages may follow
            if (orders.size >= PAGE_SIZE) {
                loadState.postValue(LoadState.NotLoading(false))
            } else {
                if (page <= 1) {
                    loadState.postValue(LoadState.None)
                } else {
                    loadState.postValue(LoadState.NotLoading(true))
                }

            }

        } else {
            // Failed or null responses are still posted, so observers must handle a null or
            // unsuccessful value.
            orderListResponse.postValue(response)
            // A failed first page posts no load state. The error message is null when the response
            // itself is null.
            if (page > 1) {
                loadState.postValue(LoadState.Error(Exception(response?.message)))
            }
        }
    }

    suspend fun loadFirstPage() {
        curPage = 0
        getOrderList(1)
    }

    suspend fun loadNextPage() {
        getOrderList(curPage + 1)
    }
}
