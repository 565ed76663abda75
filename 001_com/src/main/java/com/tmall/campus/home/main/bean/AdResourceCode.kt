package com.tmall.campus.home.main.bean

/**
 * Desc: 首页广告位配置
 */
data class AdResourceCode (
    /**
     * 广告key
     */
    val adId: String?
)
