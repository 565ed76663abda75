/*
 * Lists ad styles (rewarded video and interstitial), each with its string type key.
 */
package com.tmall.campus.ad.enums

/**
 * 广告样式
 */
enum class AdUbixType(val type: String) {
    INCENTIVE_VIDEO("incentiveVideoAd"), // 激励视频
    INSERT_SCREEN("insertScreenAd") // 插屏

}
