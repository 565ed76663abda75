/*
 * Click action for the second campus mall card. It forwards that item's link and the section link
 * to the view, then logs the same block as the first card.
 */
package com.tmall.campus.profile.ui.paidvip

import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info.BenefitItem
import com.tmall.campus.ui.enums.BlockEnum

/**
 * 校园商城 - 第二项点击
 */
class CampusMallSecondItemClick(
    private val paidVipView: PaidVipView,
    private val second: BenefitItem?,
    private val sectionJumpUrl: String
) : () -> Unit {
    override fun invoke() {
        // If second is null, jumpUrl is null and only sectionJumpUrl carries a value.
        paidVipView.handleBenefitItemClick(second?.jumpUrl, sectionJumpUrl)
        Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_CAMPUS_MALL.block)
    }
}
