/*
 * When fired, reports the current post and its author through PostDetailUtils, and returns early
 * if the dialog is no longer attached to an activity.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.ui.widget.dialog.ShareAndReportBottomDialog

/**
 * 笔记详情打开状态，点击分享举报action
 */
class PostMediaDetailShareReportAction(
    private val dialog: ShareAndReportBottomDialog,
    private val fragment: PostMediaDetailFragment
) : () -> Unit {

    override fun invoke() {
        val activity = dialog.activity ?: return
        // userId may be null and is passed on as is.
        val userId = fragment.postInfo?.user?.id
        PostDetailUtils.reportUserPost(activity, userId, fragment.postId)
    }
}
