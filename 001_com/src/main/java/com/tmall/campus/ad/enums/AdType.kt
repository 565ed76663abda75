package com.tmall.campus.ad.enums

/**
 * 广告位类型
 */
enum class AdType(val type: String) {
    /**
     * The type string selects how an ad slot is rendered; values must match exactly.
     */
    SPLASH("splash"), // 原生开屏
    CUSTOM("custom"), // 自渲染广告位
    POPUP("popup") // 弹窗广告位
}
