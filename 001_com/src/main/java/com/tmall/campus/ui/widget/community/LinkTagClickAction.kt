/*
 * Passes the link of the post's first link tag to the view's listener, and does nothing when there
 * are no tags or no link.
 */
package com.tmall.campus.ui.widget.community

import com.tmall.campus.ui.bean.PostInfo

internal class LinkTagClickAction(
    private val postInfo: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        val link = postInfo.linkTags?.firstOrNull()?.link ?: return
        view.onLinkTagClickListener?.invoke(link)
    }
}
