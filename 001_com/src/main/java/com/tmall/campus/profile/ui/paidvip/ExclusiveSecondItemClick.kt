/*
 * Click action for the second VIP exclusive privilege card. It forwards that item's link and the
 * section link to the view, then logs the exclusive privilege block.
 */
package com.tmall.campus.profile.ui.paidvip

import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info.BenefitItem
import com.tmall.campus.ui.enums.BlockEnum

/**
 * VIP 专属特权 - 第二项特权点击
 */
class ExclusiveSecondItemClick(
    private val paidVipView: PaidVipView,
    private val second: BenefitItem?,
    private val sectionJumpUrl: String
) : () -> Unit {
    override fun invoke() {
        // If second is null, jumpUrl is null and the view gets only sectionJumpUrl as a usable
        // link.
        paidVipView.handleBenefitItemClick(second?.jumpUrl, sectionJumpUrl)
        Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_EXCLUSIVE_PRIVILEGE.block)
    }
}
