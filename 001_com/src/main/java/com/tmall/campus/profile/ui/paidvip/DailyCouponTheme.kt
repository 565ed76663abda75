/*
 * Maps each card state to a fixed set of drawable resource IDs and ARGB color ints for the daily
 * coupon card, so a view can style the card, its title and every coupon item by reading the fields
 * of one constant. Colors are written as Long hex literals and narrowed with toInt(), which keeps
 * all 32 ARGB bits. For example, 0xFF694D2B becomes a negative Int that Android color APIs read as
 * fully opaque.
 */
package com.tmall.campus.profile.ui.paidvip

import androidx.annotation.DrawableRes
import com.tmall.campus.profile.R

/**
 * 日常券权益卡片主题
 */
enum class DailyCouponTheme(
    /** 卡片背景图 */
    @DrawableRes val cardBackgroundRes: Int,
    /** 标题文字颜色 */
    val titleColor: Int,
    /** 券项背景图 */
    @DrawableRes val couponItemBackgroundRes: Int,
    /** 券名颜色 */
    val couponNameColor: Int,
    /** 张数颜色 */
    val couponCountColor: Int,
    /** 备用券名颜色 */
    val couponNameColor1: Int,
    /** 备用张数颜色 */
    val couponCountColor1: Int,
    /** 标题图标 */
    @DrawableRes val titleIconRes: Int
) {
    /**
     * UNAUTHED and AUTHED share the coupon item background and the primary name and count colors.
     * They differ only in card background, title color, title icon and couponNameColor1.
     */
    UNAUTHED(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_unauthed,
        titleColor = 0xFF5C6B8C.toInt(),
        couponItemBackgroundRes = R.drawable.bg_daily_coupon_item_default,
        couponNameColor = 0xFF694D2B.toInt(),
        couponCountColor = 0xFFBE8C4F.toInt(),
        couponNameColor1 = 0xFF5D648A.toInt(),
        couponCountColor1 = 0xFF999999.toInt(),
        titleIconRes = R.drawable.ic_daily_coupon_unauth
    ),
    AUTHED(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_authed,
        titleColor = 0xFF844753.toInt(),
        couponItemBackgroundRes = R.drawable.bg_daily_coupon_item_default,
        couponNameColor = 0xFF694D2B.toInt(),
        couponCountColor = 0xFFBE8C4F.toInt(),
        couponNameColor1 = 0xFF753B49.toInt(),
        couponCountColor1 = 0xFF999999.toInt(),
        titleIconRes = R.drawable.ic_daily_coupon_auth
    ),
    /**
     * VIP and SVIP use 0xA6FFFFFF for couponCountColor1, which is white at alpha 0xA6, that is 166
     * of 255 or about 65% opacity.
     */
    VIP(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_vip,
        titleColor = 0xFFFFDCCD.toInt(),
        couponItemBackgroundRes = R.drawable.bg_daily_coupon_item_vip,
        couponNameColor = 0xFF694D2B.toInt(),
        couponCountColor = 0xFFBE8C4F.toInt(),
        couponNameColor1 = 0xFFFFEEDA.toInt(),
        couponCountColor1 = 0xA6FFFFFF.toInt(),
        titleIconRes = R.drawable.ic_daily_coupon_vip
    ),
    SVIP(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_svip,
        titleColor = 0xFFFFDFF9.toInt(),
        couponItemBackgroundRes = R.drawable.bg_daily_coupon_item_svip,
        couponNameColor = 0xFF433B78.toInt(),
        couponCountColor = 0xFF847AC7.toInt(),
        couponNameColor1 = 0xFFE3DAFF.toInt(),
        couponCountColor1 = 0xA6FFFFFF.toInt(),
        titleIconRes = R.drawable.ic_daily_coupon_svip
    )
}
