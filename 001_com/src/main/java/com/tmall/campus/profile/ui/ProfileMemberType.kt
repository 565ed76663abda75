/*
 * Holds the colours and drawables used to style the profile page for each member type. These cover
 * the nickname, number, label and campus-name text, the auth capsule's background and text, two
 * arrow icons and the avatar border. Each constant sets every property, so a caller picks a style
 * by choosing NONE, VIP or SVIP and reads the fields it needs.
 */
package com.tmall.campus.profile.ui

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.tmall.campus.profile.R

/**
 * 个人页按会员等级区分的配色与图标资源，颜色为 ARGB int。
 */
enum class ProfileMemberType(
    @ColorInt val nicknameColor: Int,
    @ColorInt val numberColor: Int,
    @ColorInt val labelColor: Int,
    @DrawableRes val capsuleBackgroundRes: Int,
    @ColorInt val capsuleTextColor: Int,
    @ColorInt val campusNameColor: Int,
    @DrawableRes val profileArrowRes: Int,
    @DrawableRes val authArrowRes: Int,
    // 头像边框色
    @ColorInt val avatarBorderColor: Int
) {
    /** 普通用户 */
    NONE(
        nicknameColor = 0xFF37435D.toInt(),
        numberColor = 0xFF37435D.toInt(),
        labelColor = 0xFF666666.toInt(),
        capsuleBackgroundRes = R.drawable.bg_auth_capsule_default,
        capsuleTextColor = 0xFFFFFFFF.toInt(),
        campusNameColor = 0xFF666666.toInt(),
        profileArrowRes = R.drawable.ic_round_right_arrow_dark,
        authArrowRes = com.tmall.campus.ui.R.drawable.ic_right_arrow,
        avatarBorderColor = 0xFFFFFFFF.toInt()
    ),

    /**
     * .toInt() is required because Kotlin treats hex literals above Int.MAX_VALUE as Long; the
     * conversion keeps the same 32 bits as an ARGB int.
     */
    VIP(
        nicknameColor = 0xFFF3CEBE.toInt(),
        numberColor = 0xFFFFFFFF.toInt(),
        labelColor = 0x80FFFFFF.toInt(),
        capsuleBackgroundRes = R.drawable.bg_auth_capsule_vip,
        capsuleTextColor = 0xFFA57058.toInt(),
        campusNameColor = 0xCCFFFFFF.toInt(),
        profileArrowRes = R.drawable.ic_round_right_arrow_white,
        authArrowRes = R.drawable.ic_auth_arrow_vip,
        avatarBorderColor = 0xFFF3CEBE.toInt()
    ),

    /**
     * Shares the number, label and campus-name colours and the profile arrow with VIP. It differs
     * from VIP in the nickname colour, capsule background and text colour, auth arrow and avatar
     * border.
     */
    SVIP(
        nicknameColor = 0xFFFFDFF9.toInt(),
        numberColor = 0xFFFFFFFF.toInt(),
        labelColor = 0x80FFFFFF.toInt(),
        capsuleBackgroundRes = R.drawable.bg_auth_capsule_svip,
        capsuleTextColor = 0xFF524187.toInt(),
        campusNameColor = 0xCCFFFFFF.toInt(),
        profileArrowRes = R.drawable.ic_round_right_arrow_white,
        authArrowRes = R.drawable.ic_auth_arrow_svip,
        avatarBorderColor = 0xFFFFDFF9.toInt()
    )
}
