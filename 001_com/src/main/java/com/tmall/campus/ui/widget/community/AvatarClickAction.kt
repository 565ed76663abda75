package com.tmall.campus.ui.widget.community

import com.tmall.campus.ui.bean.PostInfo

internal class AvatarClickAction(
    private val postInfo: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        // Without a target user id the click is ignored entirely.
        val targetUserId = postInfo.user?.id ?: return
        // A missing or unparsable flag is treated as the own post
        view.onAvatarClickListener?.invoke(postInfo.isOneself?.toBooleanStrictOrNull() ?: true, targetUserId)
    }
}
