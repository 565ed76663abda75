/*
 * Handles a click on the close-pinned-post control by tracking it, notifying the view's listener
 * and recording the retraction with TopRetractManager.
 */
package com.tmall.campus.ui.widget.community

import app.platform.core.business.community.data.TopRetractManager
import app.platform.core.tracking.ExposureTracker
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum

internal class TopRetractAction(
    private val postInfo: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        // Without a post id, neither tracking, the listener call nor the retraction happens.
        val postId = postInfo.id ?: return
        FindPartnerView.getAppPage(view)?.let {
            ExposureTracker.trackClick(
                it,
                BlockEnum.COMMUNITY_ITEM_CLOSE_TOP.block
            )
        }
        view.onTopRetractListener?.invoke(postId)
        TopRetractManager.retract(postId)
    }
}
