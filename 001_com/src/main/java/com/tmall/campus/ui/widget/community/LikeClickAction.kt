/*
 * Handles a like click by recording the post as the current one before the login check and like
 * begin.
 */
package com.tmall.campus.ui.widget.community

import com.tmall.campus.ui.bean.PostInfo

internal class LikeClickAction(
    private val postInfo: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        FindPartnerView.setCurrentPost(postInfo)
        FindPartnerView.checkLoginThenLike(view, postInfo)
    }
}
