package com.tmall.campus.profile.enums

/**
 *Description: 我的主页页签的类型
 */
enum class ProfileTabType(val type: String) {
    /**
     * 我的发布
     */
    PROFILE_POST("1"),

    /**
     * 我的收藏
     */
    PROFILE_UNLOCKED("2")
}
