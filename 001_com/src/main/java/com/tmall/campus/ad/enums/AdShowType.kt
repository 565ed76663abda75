/*
 * Chooses which ad kind is shown first: operated resources or programmatic ads.
 */
package com.tmall.campus.ad.enums

/**
 * 展示方式
 */
enum class AdShowType(val type: String) {
    OPERATE("operate"), // 优先展示操作资源广告
    PROGRAM("program"), // 优先展示程序化广告

}
