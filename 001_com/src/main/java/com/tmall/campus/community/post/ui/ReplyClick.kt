/*
 * Forwards a reply click to onReply with the comment, but only when postId is non-null; its value
 * is otherwise unused.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.ui.bean.PostInfo

private class ReplyClick(
    private val postId: String?,
    private val view: CommentItemView,
    private val item: PostInfo.Comment
) : () -> Unit {
    override fun invoke() {
        postId?.let {
            view.onReply(item)
        }
    }
}
