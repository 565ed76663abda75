/*
 * Fills the two daily coupon cards from a pair of benefit items and attaches a click action to
 * each card. It works the same way as the campus mall binder, but uses DailyCouponFirstItemClick
 * and DailyCouponSecondItemClick, which log the PAID_VIP_DAILY_COUPON block. Both actions share
 * paidVipView and sectionJumpUrl.
 */
package com.tmall.campus.profile.ui.paidvip

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.imageloader.load
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info.BenefitItem
import com.tmall.campus.ui.setOnThrottleClickListener

/**
 * 每日优惠券卡片组绑定：一次绑定两个 item
 */
class DailyCouponGroupBinder(
    private val ivProduct1: ImageView,
    private val tvCouponName1: TextView,
    private val tvCouponCount1: TextView,
    private val clCouponItem1: ConstraintLayout,
    private val ivProduct2: ImageView,
    private val tvCouponName2: TextView,
    private val tvCouponCount2: TextView,
    private val clCouponItem2: ConstraintLayout,
    private val paidVipView: PaidVipView,
    private val sectionJumpUrl: String
) : (BenefitItem?, BenefitItem?) -> Unit {
    /**
     * A null item turns icon, title and desc into empty strings, so a card that was bound before
     * is cleared instead of keeping old text. Example: first = null leaves card one blank, and its
     * click forwards a null jumpUrl.
     */
    override fun invoke(first: BenefitItem?, second: BenefitItem?) {
        ivProduct1.load(first?.icon ?: "")
        tvCouponName1.text = first?.title ?: ""
        tvCouponCount1.text = first?.desc ?: ""
        // A new click object is made on each call, so it holds the item passed in this call.
        clCouponItem1.setOnThrottleClickListener(
            DailyCouponFirstItemClick(paidVipView, first, sectionJumpUrl)
        )

        // The second card gets the same steps with the second item.
        ivProduct2.load(second?.icon ?: "")
        tvCouponName2.text = second?.title ?: ""
        tvCouponCount2.text = second?.desc ?: ""
        clCouponItem2.setOnThrottleClickListener(
            DailyCouponSecondItemClick(paidVipView, second, sectionJumpUrl)
        )
    }
}
