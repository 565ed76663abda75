/*
 * Sends a flower for a post to its author through FindPartnerView, and sends nothing unless both
 * the post id and the author id exist.
 */
package com.tmall.campus.ui.widget.community

import com.tmall.campus.ui.bean.PostInfo

internal class SendFlowerAction(
    private val postInfo: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        val postId = postInfo.id ?: return
        val userId = postInfo.user?.id ?: return
        FindPartnerView.sendFlowerAction(view, postId, userId)
    }
}
