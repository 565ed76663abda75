/*
 * Opens the send-flower dialog for a comment with the comment biz type, the comment and user ids,
 * and a FlowerSentCallback bound to this owner and item that updates the flower count after
 * sending.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.dialog.SendFlowerDialog

internal class SendFlowerAction(
    private val commentId: String,
    private val userId: String,
    private val owner: CommentItemView,
    private val item: PostInfo.Comment,
) : () -> Unit {
    override fun invoke() {
        SendFlowerDialog.newInstance(
            FlowerBizType.DZ_COMMENT.type,
            commentId,
            userId,
            FlowerSentCallback(owner, item),
        ).show(owner.activity.supportFragmentManager, null)
    }
}
