/*
 * Passes an avatar tap to the view's listener with the author id and an own-post flag, which is
 * true only when isOneself is exactly "true". Without an author id nothing is called.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.PostInfo

import kotlin.text.toBooleanStrictOrNull

internal class FindPartnerViewAvatarClickListener(
    private val data: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        data.user?.id?.let { userId ->
            view.onAvatarClickListener?.invoke(
                data.isOneself?.toBooleanStrictOrNull() ?: false, userId
            )
        }
    }
}
