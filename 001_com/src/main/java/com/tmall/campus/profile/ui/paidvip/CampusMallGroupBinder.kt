/*
 * Fills the two campus mall cards from a pair of benefit items and attaches a click action to each
 * card. The class is a two-argument function, so one call binds both cards. Card one gets
 * CampusMallFirstItemClick and card two gets CampusMallSecondItemClick, and both share paidVipView
 * and sectionJumpUrl.
 */
package com.tmall.campus.profile.ui.paidvip

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.imageloader.load
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info.BenefitItem
import com.tmall.campus.ui.setOnThrottleClickListener

/**
 * 校园商城卡片组绑定：一次绑定两个 item
 */
class CampusMallGroupBinder(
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
     * Either item may be null, and each field then falls back to an empty string, so a reused card
     * shows blank text instead of the last item's values. Example: second = null gives load(""),
     * an empty title and desc, and a click that forwards a null jumpUrl.
     */
    override fun invoke(first: BenefitItem?, second: BenefitItem?) {
        ivProduct1.load(first?.icon ?: "")
        tvCouponName1.text = first?.title ?: ""
        tvCouponCount1.text = first?.desc ?: ""
        // Each bind builds a new click object that captures the item passed to this call.
        clCouponItem1.setOnThrottleClickListener(
            CampusMallFirstItemClick(paidVipView, first, sectionJumpUrl)
        )

        // The second card repeats the first card's steps with the second item and its own click
        // class.
        ivProduct2.load(second?.icon ?: "")
        tvCouponName2.text = second?.title ?: ""
        tvCouponCount2.text = second?.desc ?: ""
        clCouponItem2.setOnThrottleClickListener(
            CampusMallSecondItemClick(paidVipView, second, sectionJumpUrl)
        )
    }
}
