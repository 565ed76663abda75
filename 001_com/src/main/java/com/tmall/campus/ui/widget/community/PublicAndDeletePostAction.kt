/*
 * Shows FindPartnerView's guide dialog for the current post, or for this action's own post id when
 * no post is current; nothing happens when both ids are null.
 */
package com.tmall.campus.ui.widget.community

import com.tmall.campus.ui.bean.PostInfo

class PublicAndDeletePostAction(private val data: PostInfo, private val view: FindPartnerView) : Function0<Unit> {
    override fun invoke() {
        val currentId = FindPartnerView.getCurrentPost()?.id ?: data.id
        if (currentId != null) {
            FindPartnerView.showGuideDialogFor(this.view, currentId)
        }
    }
}
