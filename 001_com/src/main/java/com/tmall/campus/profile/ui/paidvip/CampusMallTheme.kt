/*
 * Bundles, for each of UNAUTHED, AUTHED, VIP and SVIP, the drawable resource IDs and color ints
 * used to style the card, its title and its coupon items, so a caller picks one enum value and
 * reads every styling field from it.
 */
package com.tmall.campus.profile.ui.paidvip

import com.tmall.campus.profile.R

/**
 * Color fields hold ARGB ints, with the leading byte as alpha. The hex literals exceed Int range
 * and are Long, so toInt() keeps the same 32 bits. Fields ending in 1 are a second name and count
 * color pair alongside the unsuffixed one.
 */
enum class CampusMallTheme(
    val cardBackgroundRes: Int,
    val mallOffRes: Int,
    val titleColor: Int,
    val titleIconRes: Int,
    val couponItemBackgroundRes: Int,
    val couponNameColor: Int,
    val couponCountColor: Int,
    val couponNameColor1: Int,
    val couponCountColor1: Int
) {
    /**
     * UNAUTHED and AUTHED share mallOffRes, couponItemBackgroundRes and the first coupon color
     * pair, and differ in card background, title color, title icon and second name color.
     */
    UNAUTHED(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_unauthed,
        mallOffRes = R.drawable.ic_mall_off_auth,
        titleColor = 0xFF5C6B8C.toInt(),
        titleIconRes = R.drawable.ic_campus_mall_unauth,
        couponItemBackgroundRes = R.drawable.bg_daily_coupon_item_default,
        couponNameColor = 0xFF694D2B.toInt(),
        couponCountColor = 0xFFBE8C4F.toInt(),
        couponNameColor1 = 0xFF5D648A.toInt(),
        couponCountColor1 = 0xFF999999.toInt()
    ),
    AUTHED(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_authed,
        mallOffRes = R.drawable.ic_mall_off_auth,
        titleColor = 0xFF844753.toInt(),
        titleIconRes = R.drawable.ic_campus_mall_auth,
        couponItemBackgroundRes = R.drawable.bg_daily_coupon_item_default,
        couponNameColor = 0xFF694D2B.toInt(),
        couponCountColor = 0xFFBE8C4F.toInt(),
        couponNameColor1 = 0xFF753B49.toInt(),
        couponCountColor1 = 0xFF999999.toInt()
    ),
    /**
     * VIP keeps the first coupon color pair of the two entries above but uses its own drawables,
     * and its second count color has alpha 0xA6 rather than full opacity.
     */
    VIP(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_vip,
        mallOffRes = R.drawable.ic_mall_off_vip,
        titleColor = 0xFFFFDCCD.toInt(),
        titleIconRes = R.drawable.ic_campus_mall_vip,
        couponItemBackgroundRes = R.drawable.bg_daily_coupon_item_vip,
        couponNameColor = 0xFF694D2B.toInt(),
        couponCountColor = 0xFFBE8C4F.toInt(),
        couponNameColor1 = 0xFFFFEEDA.toInt(),
        couponCountColor1 = 0xA6FFFFFF.toInt()
    ),
    /**
     * SVIP is the only entry whose first coupon color pair differs from the others.
     */
    SVIP(
        cardBackgroundRes = R.drawable.bg_paid_vip_card_svip,
        mallOffRes = R.drawable.ic_mall_off_svip,
        titleColor = 0xFFFFDFF9.toInt(),
        titleIconRes = R.drawable.ic_campus_mall_svip,
        couponItemBackgroundRes = R.drawable.bg_daily_coupon_item_svip,
        couponNameColor = 0xFF433B78.toInt(),
        couponCountColor = 0xFF847AC7.toInt(),
        couponNameColor1 = 0xFFE3DAFF.toInt(),
        couponCountColor1 = 0xA6FFFFFF.toInt()
    )
}
