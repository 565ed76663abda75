package com.tmall.campus.community.post.ui

import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil

/** Shows the owner dialog for the author's own post, the share/report dialog otherwise. */
internal class MoreClickHandler(private val activity: PostDetailActivity) : () -> Unit {
    override fun invoke() {
        val id = activity.postInfo?.user?.id
        // The post's user id is stored encrypted, so the current uid is encrypted before
        // comparing. A null post or user never matches.
        if (id == DecryptUtil.encryptUserId(UserCenter.getUIDSync())) {
            activity.showPublicAndDeleteDialog()
        } else {
            activity.showShareAndReportDialog()
        }
    }
}
