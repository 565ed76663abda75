/*
 * Applies a topic detail response to the activity after first clearing the loading and refresh
 * indicators. A successful response with data updates the screen. A failed one shows its message,
 * and shows a full error view only on a first-page, non-refreshing load with no cached topic.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.utils.ToastUtils

private suspend fun VoteTopicDetailActivity.handlePageData(response: BaseResponse<TopicResourceCode>?) {
    hideLoading()
    finishRefresh()
    if (response == null) return
    if (response.isSuccessful) {
        //结果成功，但是返回了空对象处理一下
        if (response.data == null) return
        response.data?.let { data -> updateUI(data) }
        // Post info is requested only for responses not marked "cacheData", and only when postId
        // parses as a Long.
        if (response.message != "cacheData") {
            postId?.toLongOrNull()?.let { id ->
                viewModel.loadPostInfo(id)
            }
        }
    } else {
        response.message?.let { msg -> ToastUtils.showToast(msg) }
        if (!viewModel.isFirstPage() || viewModel.isRefreshing || viewModel.hasCache(topicId)) return
        response.code?.let { code ->
            showErrorView(code.getErrorIcon(), code.getErrorMsg(), code.getErrorTip(), true)
        }
    }
}
