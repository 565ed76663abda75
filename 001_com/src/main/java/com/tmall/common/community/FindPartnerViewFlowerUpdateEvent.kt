/*
 * Reacts to a flower-rank update event by clearing both flower guide flags, then refreshing the
 * flower list from the event's rank info.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.FlowerRankInfoEvent

import kotlinx.coroutines.delay

internal suspend fun FindPartnerView.handleFlowerUpdateEvent(event: FlowerRankInfoEvent) {

    data?.showFlowerGuideByHuhu = false
    data?.showFlowerGuideByLike = false
    processFlowerGuide()
    // 本视图送花后，延迟 2 秒再刷新花榜
    if (thisViewSendFlower) {
        delay(2000)
        // Cleared so later updates skip the delay.
        thisViewSendFlower = false
    }

    val flowerRankInfo = event.flowerRankInfo
    if (flowerRankInfo != null) {
        updateFlowerList(flowerRankInfo, true)
    }
}
