/*
 * Shows the long-press menu for a comment from inside the block given to
 * PostDetailUtils.verifyAllProcess, and only when the comment has content. The current user's id,
 * passed through DecryptUtil.encryptUserId, is compared with postUserId to tell the dialog whether
 * the viewer owns the post. The dialog's delete, report and flower listeners call back into this
 * view's own methods.
 */
package com.tmall.campus.community.post.ui

import android.util.Log
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil

internal suspend fun CommentItemView.verifyLongClickMenuAndShow(
    comment: PostInfo.Comment,
    postId: String?,
    item: PostInfo.Comment,
    postUserId: String?
) {
    PostDetailUtils.verifyAllProcess(activity) {
        if (comment.content != null) {
            try {
                val decodeUid = DecryptUtil.encryptUserId(UserCenter.getUIDSync())
                // Equality decides the third argument, so a mismatch or a null postUserId passes
                // false.
                CommentLongClickDialog.newInstance(postId, item, decodeUid == postUserId)
                    .apply {
                        onDeleteClickListener = { deleteComment(item.id) }
                        onReportClickListener = {
                            reportComment(comment.user?.id, item.id)
                        }
                        // A flower is sent only when both the commenter's id and the comment id
                        // are present; otherwise the tap does nothing.
                        onSendFlowerListener = {
                            comment.user?.id?.let { commentUserId ->
                                item.id?.let { commentId ->
                                    sendFlower(
                                        commentUserId,
                                        commentId,
                                        item
                                    )
                                }
                            }
                        }
                    }
                    .show(activity.supportFragmentManager, null)
            } catch (e: Exception) {
                // Any exception from encrypting the id or building the dialog is logged, and the
                // menu is then not shown.
                Log.d("PostDetailActivity", "initAdapter: ${e.message}")
            }
        }
    }
}
