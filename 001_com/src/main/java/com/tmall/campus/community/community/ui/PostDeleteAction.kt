/*
 * Callback that asks the fragment to delete a post; nothing happens when the id is null or not a
 * valid Long.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.ui.enums.PostOperate

internal class PostDeleteAction(
    private val postId: String?,
    private val fragment: LBSPostFragment
) : () -> Unit {

    override fun invoke() {
        updateStatus()
    }

    // 用户删除帖子
    private fun updateStatus() {
        postId?.toLongOrNull()?.let {
            fragment.updatePostStatus(PostOperate.DELETE, it)
        }
    }
}
