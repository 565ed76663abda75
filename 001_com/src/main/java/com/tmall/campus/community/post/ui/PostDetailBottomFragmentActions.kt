/*
 * Helpers for PostDetailBottomFragment: one turns a post-detail response into a data update, a
 * not-found page, a toast or nothing, and the other opens a chat with the post's author.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.R
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils

internal fun handleDataChange(
    fragment: PostDetailBottomFragment,
    response: BaseResponse<PostInfo>?
) {
    // Loading is hidden before the null check, so even a null response clears it.
    fragment.hideLoading()
    response ?: return
    if (response.isSuccessful()) {
        fragment.updateData(response.data)
    } else {
        val errorCode = response.code?.value
        // Errors other than post-not-found are dropped without a toast when a cached post or an
        // outer post info can still fill the page.
        if (errorCode != Resource.getString(R.string.error_code_post_not_found)
            && (fragment.viewModel.hasCache(fragment.postId) || fragment.outerPostInfo != null)
        ) {
            return
        }
        if (errorCode == Resource.getString(R.string.error_code_post_not_found)) {
            fragment.showPostNotFound()
        } else {
            response.message?.run {
                ToastUtils.showToast(this)
            }
        }
    }
}

internal suspend fun chatWithPostUser(fragment: PostDetailBottomFragment) {
    val postInfo = fragment.postInfo ?: return
    val to = postInfo.user?.id ?: return
    PostDetailUtils.doChat(fragment.activity, to)
}
