/*
 * Holds the drawables and ARGB colors for the exclusive privileges card, one constant per state,
 * so the card and each privilege item can be styled by reading one constant's fields. Unlike the
 * other two card themes it has no title color and no VIP constant, so only UNAUTHED, AUTHED and
 * SVIP can be picked from it.
 */
package com.tmall.campus.profile.ui.paidvip

import androidx.annotation.DrawableRes
import com.tmall.campus.profile.R

/**
 * 专属权益卡片主题
 */
enum class ExclusiveTheme(
    /** 卡片背景图 */
    @DrawableRes val cardBackgroundRes: Int,
    /** 标题图标 */
    @DrawableRes val titleIconRes: Int,
    /** 权益项背景图 */
    @DrawableRes val privilegeItemBackgroundRes: Int,
    /** 权益名称颜色 */
    val privilegeNameColor: Int,
    /** 权益描述颜色 */
    val privilegeDescColor: Int,
    /** 备用权益名称颜色 */
    val privilegeNameColor1: Int,
    /** 备用权益描述颜色 */
    val privilegeDescColor1: Int,
) {
    /**
     * UNAUTHED and AUTHED share the same title icon, item background and primary name and
     * description colors. Only the card background and privilegeNameColor1 differ.
     */
    UNAUTHED(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_unauthed,
        titleIconRes = R.drawable.ic_exclusive_auth,
        privilegeItemBackgroundRes = R.drawable.bg_exclusive_item_default,
        privilegeNameColor = 0xFF694D2B.toInt(),
        privilegeDescColor = 0xFFBE8C4F.toInt(),
        privilegeNameColor1 = 0xFF5D648A.toInt(),
        privilegeDescColor1 = 0xFF999999.toInt()
    ),
    AUTHED(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_authed,
        titleIconRes = R.drawable.ic_exclusive_auth,
        privilegeItemBackgroundRes = R.drawable.bg_exclusive_item_default,
        privilegeNameColor = 0xFF694D2B.toInt(),
        privilegeDescColor = 0xFFBE8C4F.toInt(),
        privilegeNameColor1 = 0xFF753B49.toInt(),
        privilegeDescColor1 = 0xFF999999.toInt()
    ),
    /**
     * privilegeDescColor1 is white at alpha 0xA6, about 65% opacity, the same value as the daily
     * coupon theme's translucent count color.
     */
    SVIP(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_svip,
        titleIconRes = R.drawable.ic_exclusive_svip,
        privilegeItemBackgroundRes = R.drawable.bg_exclusive_item_svip,
        privilegeNameColor = 0xFF433B78.toInt(),
        privilegeDescColor = 0xFF847AC7.toInt(),
        privilegeNameColor1 = 0xFFE3DAFF.toInt(),
        privilegeDescColor1 = 0xA6FFFFFF.toInt()
    )
}
