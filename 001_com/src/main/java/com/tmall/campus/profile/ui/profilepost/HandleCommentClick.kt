/*
 * Handles a comment click: it opens a comment dialog when the post has no comments, and opens the
 * post detail page otherwise.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.campus.ui.bean.PostInfo
import com.tmall.common.community.InputCommentDialog

/**
 * 处理评论点击
 */
@JvmSynthetic
internal suspend fun ProfilePostFragment.handleCommentClick(data: PostInfo?) {
    // Nothing happens when data is null or the fragment has no activity.
    data?.let { d ->
        activity?.apply {
            //评论数为0弹窗，其他进入详情
            if (d.commentCount.isNullOrBlank() || d.commentCount == "0") {
                //verify
                ProfilePostUtils.verifyAllProcess(this, true, {
                    // This dialog opens only if verifyAllProcess runs this lambda. A null, blank
                    // or "0" commentCount counts as no comments, but "00" goes to the detail page.
                    InputCommentDialog.newInstance(d.id)
                        .apply {
                            // On dismiss, the text and voice are posted only when the post id is
                            // non-null.
                            setOnDismissListener { text, voice ->
                                d.id?.let { id -> commentOnPost(id, text, voice) }
                            }
                        }.show(childFragmentManager, null)
                })
            } else {
                // Passes the id, the preload data and the whole PostInfo.
                ProfilePostUtils.goPostDetail(
                    this,
                    d.id,
                    d.preload,
                    d
                )
            }
        }
    }
}
