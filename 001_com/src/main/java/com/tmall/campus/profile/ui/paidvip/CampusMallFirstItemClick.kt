/*
 * Click action for the first campus mall card, built by CampusMallGroupBinder on each bind: it
 * hands the item's link to the view, then logs the click.
 */
package com.tmall.campus.profile.ui.paidvip

import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info.BenefitItem
import com.tmall.campus.ui.enums.BlockEnum

/**
 * 校园商城 - 第一项点击
 */
class CampusMallFirstItemClick(
    private val paidVipView: PaidVipView,
    private val first: BenefitItem?,
    private val sectionJumpUrl: String
) : () -> Unit {
    override fun invoke() {
        // A null item gives a null jumpUrl; sectionJumpUrl is passed either way, and
        // handleBenefitItemClick decides between them.
        paidVipView.handleBenefitItemClick(first?.jumpUrl, sectionJumpUrl)
        Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_CAMPUS_MALL.block)
    }
}
