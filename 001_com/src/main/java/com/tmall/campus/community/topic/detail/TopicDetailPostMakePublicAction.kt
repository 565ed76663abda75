/*
 * Click action that makes a post public through the fragment; a null or non-numeric id does
 * nothing.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.ui.enums.PostOperate

class TopicDetailPostMakePublicAction(
    private val postId: String?,
    private val fragment: TopicDetailPostFragment
) : () -> Unit {
    override fun invoke() {
        val id = postId?.toLongOrNull() ?: return
        fragment.updatePostStatus(PostOperate.MAKE_PUBLIC, id)
    }
}
