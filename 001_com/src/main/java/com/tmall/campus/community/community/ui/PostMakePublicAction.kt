/*
 * Callback that asks the fragment to make a post public, using the id parsed as a Long; null or
 * non-numeric ids are ignored.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.ui.enums.PostOperate

internal class PostMakePublicAction(
    private val postId: String?,
    private val fragment: LBSPostFragment
) : () -> Unit {
    override fun invoke() {
        updateStatus()
    }

    private fun updateStatus() {
        this.postId?.toLongOrNull()?.let {
            fragment.updatePostStatus(PostOperate.MAKE_PUBLIC, it)
        }
    }

}
