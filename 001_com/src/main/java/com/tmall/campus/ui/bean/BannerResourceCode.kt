/*
 * Models a banner resource payload: fastjson maps the "banner-code" key to bannerCode, whose data
 * lists each banner's text, images, colour and jump url. Every field is nullable, so absent keys
 * leave nulls.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class BannerResourceCode(
    @JSONField(name = "banner-code")
    val bannerCode: BannerCode?,
    val moduleName: String?,
) {

    @Keep
    data class BannerCode(
        val data: List<BannerInfo>?,
        val resName: String?,
    )

    @Keep
    data class BannerInfo(
        val color: String?,
        val currentAldResId: String?,
        val icon: String?,
        val contentId: String?,
        val title: String?,
        val jumpUrl: String?,
        val subTitle: String?,
        val backGroudImg: String?,
    )
}
