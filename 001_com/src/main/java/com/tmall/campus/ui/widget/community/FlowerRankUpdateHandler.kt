/*
 * Reacts to a flower-rank event by hiding both flower guides on the current post, then rebinding
 * the flower list with the event's rank info.
 */
package com.tmall.campus.ui.widget.community

import com.tmall.campus.ui.bean.FlowerRankInfoEvent
import kotlinx.coroutines.delay

internal suspend fun handleFlowerRankEvent(view: FindPartnerView, event: FlowerRankInfoEvent) {
    FindPartnerView.getPostInfoOf(view)?.showFlowerGuideByHuhu = false
    FindPartnerView.getPostInfoOf(view)?.showFlowerGuideByLike = false
    view.updateFlowerGuide()

    // While an update is pending, the coroutine waits two seconds and clears the flag before
    // rebinding.
    if (FindPartnerView.isPendingFlowerUpdate(view)) {
        delay(2_000)
        FindPartnerView.setPendingFlowerUpdate(view, false)
    }

    val info = event.flowerRankInfo ?: return
    FindPartnerView.bindFlowerListFor(view, info, true)
}
