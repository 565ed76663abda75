/*
 * Logs a praise click for exposure tracking, then updates the like state for a logged-in user or
 * starts login otherwise.
 */
package com.tmall.campus.ui.widget.community

import app.platform.core.tracking.ExposureTracker
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum

internal suspend fun likeClick(view: FindPartnerView, post: PostInfo) {
    // With no page there is no tracking, but the login check and like still run.
    FindPartnerView.getAppPage(view)?.let {
        ExposureTracker.trackClick(
            it,
            BlockEnum.COMMUNITY_ITEM_PRAISE.block
        )
    }

    val center = FindPartnerView.getUserCenterOf(view)
    if (center.checkLogin()) {
        FindPartnerView.updateLikeState(view, post)
    } else {
        center.login()
    }
}
