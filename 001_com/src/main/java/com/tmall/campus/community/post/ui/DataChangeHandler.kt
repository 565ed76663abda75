/*
 * Applies a post-detail load response to the activity. It first ends the refresh and loading
 * indicators, then shows the data on success. On failure it leaves any cached or passed-in content
 * on screen unless the post is not found. Otherwise it hides the content and shows either the
 * not-found page or an error view.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.community.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.ToastUtils

internal class DataChangeHandler(
    private val activity: PostDetailActivity,
    private val response: BaseResponse<PostInfo>?
) {
    suspend operator fun invoke() {
        activity.stopRefresh()
        activity.hideLoading()
        // A null response only ends the indicators and changes nothing else.
        if (response == null) {
            return
        }
        if (response.isSuccessful()) {
            activity.groupContent.visible()
            activity.hideErrorView()
            activity.updateData(response.data)
            // Only freshly loaded data triggers video autoplay
            if ("networkData" == response.message) {
                activity.rvPostDetail.post { activity.checkAndPlayVideo() }
            }
            return
        }
        // A null code never equals the not-found string, so it falls back to cached content when
        // there is any.
        val value = response.code?.value
        // Keep showing cached content unless the post no longer exists
        if (value != Resource.getString(R.string.error_code_post_not_found)
            && (activity.viewModel.hasCache(activity.postId) || activity.outerPostInfo != null)
        ) {
            return
        }
        // Reached only when the post is gone or there is nothing cached to keep showing.
        activity.groupContent.gone()
        if (value == Resource.getString(R.string.error_code_post_not_found)) {
            activity.showPostNotFound()
        } else {
            response.message?.let { ToastUtils.showToast(it) }
            response.code?.let {
                activity.showErrorView(activity.getErrorIcon(it), activity.getErrorMsg(it), activity.getErrorTip(it), true)
            }
        }
    }
}
