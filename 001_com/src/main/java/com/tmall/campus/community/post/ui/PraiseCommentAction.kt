/*
 * Toggles a comment's like by reading its current state, asking the view model for the opposite,
 * updating the owner's count and icon, then broadcasting a CommentPraiseEvent.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.ui.bean.PostInfo

internal class PraiseCommentAction(
    private val owner: CommentItemView,
    private val comment: PostInfo.Comment,
    private val commentId: Long,
) {
    suspend fun execute() {
        // Only the exact string "true" counts as liked, so null or any other value is treated as
        // not liked.
        val isLiked = comment.isPraise?.toBooleanStrictOrNull() == true
        owner.viewModel.praiseComment(commentId, !isLiked)
        owner.updateLikeNum(!isLiked)
        owner.updateLikeStatus()
        LiveEventBus.send(CommentPraiseEvent(commentId.toString(), !isLiked), false)
    }
}
