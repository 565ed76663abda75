/*
 * Fills the two VIP exclusive privilege cards, each with an icon, a name and a description, from a
 * pair of benefit items. It attaches ExclusiveFirstItemClick to card one and
 * ExclusiveSecondItemClick to card two, and both share paidVipView and sectionJumpUrl. The class
 * is a two-argument function, so one call binds the whole group.
 */
package com.tmall.campus.profile.ui.paidvip

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.imageloader.load
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info.BenefitItem
import com.tmall.campus.ui.setOnThrottleClickListener

/**
 * VIP 专属特权卡片组绑定：一次绑定两个 item
 */
class ExclusiveGroupBinder(
    private val ivPrivilegeIcon1: ImageView,
    private val tvPrivilegeName1: TextView,
    private val tvPrivilegeDesc1: TextView,
    private val clPrivilegeItem1: ConstraintLayout,
    private val ivPrivilegeIcon2: ImageView,
    private val tvPrivilegeName2: TextView,
    private val tvPrivilegeDesc2: TextView,
    private val clPrivilegeItem2: ConstraintLayout,
    private val paidVipView: PaidVipView,
    private val sectionJumpUrl: String
) : (BenefitItem?, BenefitItem?) -> Unit {
    /**
     * Nulls are allowed for either item; each field falls back to an empty string so a rebound
     * card does not show stale text. Example: second = null gives load(""), an empty name and
     * desc, and a click that forwards a null jumpUrl.
     */
    override fun invoke(first: BenefitItem?, second: BenefitItem?) {
        ivPrivilegeIcon1.load(first?.icon ?: "")
        tvPrivilegeName1.text = first?.title ?: ""
        tvPrivilegeDesc1.text = first?.desc ?: ""
        // A fresh click object is built per bind and captures this call's first item.
        clPrivilegeItem1.setOnThrottleClickListener(
            ExclusiveFirstItemClick(paidVipView, first, sectionJumpUrl)
        )

        // Card two gets the same steps with the second item.
        ivPrivilegeIcon2.load(second?.icon ?: "")
        tvPrivilegeName2.text = second?.title ?: ""
        tvPrivilegeDesc2.text = second?.desc ?: ""
        clPrivilegeItem2.setOnThrottleClickListener(
            ExclusiveSecondItemClick(paidVipView, second, sectionJumpUrl)
        )
    }
}
