/*
 * Click action for the first daily coupon card, built by DailyCouponGroupBinder on each bind: it
 * hands the item's link to the view, then logs the click.
 */
package com.tmall.campus.profile.ui.paidvip

import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info.BenefitItem
import com.tmall.campus.ui.enums.BlockEnum

/**
 * 每日优惠券 - 第一项点击
 */
class DailyCouponFirstItemClick(
    private val paidVipView: PaidVipView,
    private val first: BenefitItem?,
    private val sectionJumpUrl: String
) : () -> Unit {
    override fun invoke() {
        // A null item gives a null jumpUrl; handleBenefitItemClick also gets sectionJumpUrl and
        // decides between them.
        paidVipView.handleBenefitItemClick(first?.jumpUrl, sectionJumpUrl)
        Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_DAILY_COUPON.block)
    }
}
