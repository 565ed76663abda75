/*
 * Forwards a follow tap to the view's attention callback with the author id and current follow
 * status; if either is null, nothing is sent.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.PostInfo

internal class FindPartnerViewAttentionClickListener(
    private val data: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        data.user?.followedStatus?.let { status ->
            data.user?.id?.let { id ->
                view.onAttentionListener?.invoke(id, status)
            }
        }
    }
}
