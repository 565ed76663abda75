/*
 * Passes the link of the post's first link tag to the view's callback; if there are no tags or no
 * link, nothing is called.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.PostInfo

internal class FindPartnerViewLinkTagClickListener(
    private val data: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        data.linkTags?.firstOrNull()?.link?.let {
            view.onLinkTagClickListener?.invoke(it)
        }
    }
}
