/*
 * Models a parsed fixed-banner resource as nested code, data and a list of image and jump URL
 * entries, with every field nullable.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class FixBannerResourceCode(
    val moduleName: String?,
    @JSONField(name = "fix-banner") val fixBannerCode: FixBannerCode?
) {
    @Keep
    data class FixBannerCode(
        val data: FixBannerData?,
        val resName: String?
    )

    @Keep
    data class FixBannerData(
        val list: List<FixBannerInfo>?
    )

    @Keep
    data class FixBannerInfo(
        val imgUrl: String?,
        val jumpUrl: String?,
    )
}
