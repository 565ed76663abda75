/*
 * Stores the refreshed post as the view's data and redraws the view from it.
 */
package com.tmall.common.community

import com.tmall.campus.ui.widget.community.PostDetailRefreshEvent

internal suspend fun FindPartnerView.handlePostDetailRefreshEvent(event: PostDetailRefreshEvent) {
    data = event.postInfo
    updateViewData(event.postInfo)
}
