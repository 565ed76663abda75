/*
 * Click action that deletes a post through the fragment; a null or non-numeric post id does
 * nothing.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.ui.enums.PostOperate

class TopicDetailPostDeleteAction(
    private val postId: String?,
    private val fragment: TopicDetailPostFragment
) : () -> Unit {
    override fun invoke() {
        val id = postId?.toLongOrNull() ?: return
        fragment.updatePostStatus(PostOperate.DELETE, id)
    }
}
