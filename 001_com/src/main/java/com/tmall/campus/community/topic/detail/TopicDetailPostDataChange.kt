/*
 * Applies a topic resource response to the post fragment; loading and refresh indicators stop
 * first whatever the outcome.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.utils.ToastUtils

suspend fun TopicDetailPostFragment.applyRegisteredData(
    response: BaseResponse<TopicResourceCode>?
) {
    hideLoading()
    stopRefresh()
    // A null response only enables the adapter's state view and leaves the list unchanged.
    if (response == null) {
        postAdapter.isStateViewEnable = true
        return
    }
    if (response.isSuccessful) {
        // A successful response with null data changes nothing further.
        response.data?.let {
            updateAdapterData(it, response.message)
        }
    } else {
        // On failure, the server message is toasted if present and the trailing load state becomes
        // an error.
        postAdapter.isStateViewEnable = true
        response.message?.let {
            ToastUtils.showToast(it)
        }
        adapterHelper.trailingLoadState = LoadState.Error(RuntimeException())
    }
}
