/*
 * Loads the follow or fans list for the current user page by page, carrying a server cursor from
 * one page to the next. Successful pages are posted to followedUserResponse, and the paging state
 * goes to loadState. Call loadFirstPage before loadNextPage so that curPage and the cursor start
 * fresh.
 */
package com.tmall.campus.community.community.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.community.api.CommunityRepository
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.bean.FollowedUserResponse
import com.tmall.campus.user.UserCenter

class FollowFansViewModel : ViewModel() {

    var type: String = "FOLLOW"

    val followedUserResponse = MutableLiveData<BaseResponse<FollowedUserResponse>>()
    var loadState = MutableLiveData<LoadState>()

    /**
     * Holds the cursor returned with the previous page and sends it with the next request. It is
     * cleared whenever page 1 is requested.
     */
    private var pageCursor: String? = null

    companion object {
        const val PAGE_SIZE = 20
    }

    /**
     * The last page that loaded successfully. A value of 0 means nothing has loaded yet, and in
     * that case a failure goes to followedUserResponse instead of loadState.
     */
    var curPage = 0

    private suspend fun getFollowOrFans(pageNum: Int, type: String = this.type, pageSize: Int = PAGE_SIZE) {
        if (pageNum <= 1) {
            pageCursor = null
        }
        val response = CommunityRepository.getFollowOrFans(
            pageNum,
            pageSize,
            UserCenter.getUID(),
            type,
            pageCursor
        )
        if (response?.isSuccessful() == true) {
            curPage = pageNum
            pageCursor = response.data?.pageCursor
            followedUserResponse.postValue(response)
            // A null list counts as 0. A full page of 20 or more reports NotLoading(false), so
            // more can load, while 19 items end paging.
            if (response.data?.list?.size?: 0 >= PAGE_SIZE) {
                loadState.postValue(LoadState.NotLoading(false))
            } else {
                loadState.postValue(LoadState.NotLoading(true))
            }
        } else if (curPage != 0) {
            loadState.postValue(LoadState.Error(Exception(response?.message)))
        } else {
            // A failed first page goes to the response observer, which shows the error view.
            followedUserResponse.postValue(response ?: BaseResponse(ErrorCode.UNKNOWN))
        }
    }

    suspend fun loadFirstPage() {
        curPage = 0
        getFollowOrFans(1)
    }

    suspend fun loadNextPage() {
        // After page 2 this asks for page 3. If that fails, curPage stays 2, so a retry requests
        // page 3 again.
        getFollowOrFans(curPage + 1)
    }

}
