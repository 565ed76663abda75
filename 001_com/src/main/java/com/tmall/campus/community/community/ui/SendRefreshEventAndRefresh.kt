/*
 * Posts a RefreshOuterEvent on the event bus, then refreshes the fragment itself with
 * refresh(true).
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.community.bean.RefreshOuterEvent

internal suspend fun sendRefreshEventAndRefresh(fragment: LBSPostFragment) {
    LiveEventBus.send(RefreshOuterEvent(), false)
    fragment.refresh(true)
}
