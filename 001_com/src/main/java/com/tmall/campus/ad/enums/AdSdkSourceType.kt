/*
 * Names the two ad SDK sources, each mapped to a lowercase string value.
 */
package com.tmall.campus.ad.enums

/**
 * 广告SDK来源
 */
enum class AdSdkSourceType(val value: String) {

    UBIX("ubix"),
    TAKU("taku")


}
