/*
 * Supplies the drawables and ARGB colors for the other benefits card, one constant per state, each
 * field read directly when styling the card title and its benefit items. It carries a single
 * benefit text color and no alternate colors, so the theme offers one text color for all benefit
 * items in a given state.
 */
package com.tmall.campus.profile.ui.paidvip

import androidx.annotation.DrawableRes
import com.tmall.campus.profile.R

/**
 * 其它权益卡片主题
 */
enum class OtherBenefitsTheme(
    /** 卡片背景图 */
    @DrawableRes val cardBackgroundRes: Int,
    /** 标题文字颜色 */
    val titleColor: Int,
    /** 标题图标 */
    @DrawableRes val titleIconRes: Int,
    /** 权益项背景图 */
    @DrawableRes val benefitItemBackgroundRes: Int,
    /** 权益文字颜色 */
    val benefitNameColor: Int
) {
    /**
     * Each constant here has its own benefit item background. In the other two card themes,
     * UNAUTHED and AUTHED share one item background.
     */
    UNAUTHED(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_unauthed,
        titleColor = 0xFF5C6B8C.toInt(),
        titleIconRes = R.drawable.ic_other_benefits_unauth,
        benefitItemBackgroundRes = R.drawable.bg_other_benefit_item_unauthed,
        benefitNameColor = 0xFF5D648A.toInt()
    ),
    AUTHED(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_authed,
        titleColor = 0xFF844753.toInt(),
        titleIconRes = R.drawable.ic_other_benefits_auth,
        benefitItemBackgroundRes = R.drawable.bg_other_benefit_item_authed,
        benefitNameColor = 0xFF753B49.toInt()
    ),
    /**
     * titleColor and benefitNameColor equal the daily coupon VIP theme's titleColor and
     * couponNameColor1.
     */
    VIP(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_vip,
        titleColor = 0xFFFFDCCD.toInt(),
        titleIconRes = R.drawable.ic_other_benefits_vip,
        benefitItemBackgroundRes = R.drawable.bg_other_benefit_item_vip,
        benefitNameColor = 0xFFFFEEDA.toInt()
    ),
    SVIP(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_svip,
        titleColor = 0xFFFFDFF9.toInt(),
        titleIconRes = R.drawable.ic_other_benefits_svip,
        benefitItemBackgroundRes = R.drawable.bg_other_benefit_item_svip,
        benefitNameColor = 0xFFE3DAFF.toInt()
    )
}
