/*
 * Applies a post-list response to the fragment. A null response only enables the adapter's state
 * view. A successful response forwards posts to postProvider, prepares vote options, stores the
 * page cursor and calls updateView with the data and message. A failed response enables the state
 * view, toasts any message and sets an error trailing load state.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.profile.bean.ProfilePostInfo
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.utils.ToastUtils

/**
 * 请求返回
 */
@JvmSynthetic
internal suspend fun ProfilePostFragment.applyPostResponse(response: BaseResponse<ProfilePostInfo>?) {
    // A null response skips the toast and the trailing load state that a failed response sets.
    if (response == null) {
        profilePostAdapter.isStateViewEnable = true;
    } else {
        //success
        if (response.isSuccessful) {
            //prepare post
            response.data?.posts?.also {
                // The whole list goes to postProvider before each post's vote options are
                // prepared.
                postProvider.sendPostDetailMessage(it)
                it.forEach { post ->
                    post?.vote?.prepareVoteOptions()
                }
            }
            //prepare page cursor
            response.data?.pageCursor?.also {
                // A null cursor leaves the previously stored value unchanged.
                profilePostViewModel.curPageCursor = it
            }
            //update view
            response.data?.also {
                updateView(it, response.message)
            }
        }
        //failed
        else {
            profilePostAdapter.isStateViewEnable = true
            response.message?.also {
                ToastUtils.showToast(it)
            }
            adapterHelper.trailingLoadState = LoadState.Error(RuntimeException())
        }
    }
}
