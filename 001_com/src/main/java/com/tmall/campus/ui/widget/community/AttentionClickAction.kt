/*
 * Forwards a follow-button click to the view's attention listener with the author's id and current
 * follow status, or does nothing if either is null.
 */
package com.tmall.campus.ui.widget.community

import com.tmall.campus.ui.bean.PostInfo

internal class AttentionClickAction(
    private val postInfo: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        val status = postInfo.user?.followedStatus ?: return
        val targetUserId = postInfo.user?.id ?: return
        view.onAttentionListener?.invoke(targetUserId, status)
    }
}
