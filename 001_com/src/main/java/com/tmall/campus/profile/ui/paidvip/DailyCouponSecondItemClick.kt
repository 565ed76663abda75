/*
 * Click action for the second daily coupon card. It forwards that item's link and the section link
 * to the view, then logs the daily coupon block.
 */
package com.tmall.campus.profile.ui.paidvip

import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info.BenefitItem
import com.tmall.campus.ui.enums.BlockEnum

/**
 * 每日优惠券 - 第二项点击
 */
class DailyCouponSecondItemClick(
    private val paidVipView: PaidVipView,
    private val second: BenefitItem?,
    private val sectionJumpUrl: String
) : () -> Unit {
    override fun invoke() {
        // If second is null, the view gets a null jumpUrl together with sectionJumpUrl.
        paidVipView.handleBenefitItemClick(second?.jumpUrl, sectionJumpUrl)
        Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_DAILY_COUPON.block)
    }
}
