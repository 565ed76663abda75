/*
 * When invoked, shares the post through PostShareHelper on the dialog's activity, and does nothing
 * if that activity is null.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.widget.community.PostShareHelper

internal class ShowVoteSuccessDialogAction(
    private val dialog: VoteSuccessDialog,
    private val postInfo: PostInfo,
) : () -> Unit {
    override fun invoke() {
        dialog.activity?.let { PostShareHelper(it, postInfo).onSharePost() }
    }
}
