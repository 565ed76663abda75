/*
 * Click action for the first VIP exclusive privilege card. It hands the item's link and the
 * section link to the view, then logs the click under the exclusive privilege block.
 */
package com.tmall.campus.profile.ui.paidvip

import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info.BenefitItem
import com.tmall.campus.ui.enums.BlockEnum

/**
 * VIP 专属特权 - 第一项特权点击
 */
class ExclusiveFirstItemClick(
    private val paidVipView: PaidVipView,
    private val first: BenefitItem?,
    private val sectionJumpUrl: String
) : () -> Unit {
    override fun invoke() {
        // A null item gives a null jumpUrl; handleBenefitItemClick decides what to do with it and
        // sectionJumpUrl.
        paidVipView.handleBenefitItemClick(first?.jumpUrl, sectionJumpUrl)
        Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_EXCLUSIVE_PRIVILEGE.block)
    }
}
