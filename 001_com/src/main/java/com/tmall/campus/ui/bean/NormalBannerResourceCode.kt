/*
 * Models a banner resource slot for fastjson parsing, where the key "normal-banner-code" maps to
 * normalBannerCode, which holds a list of banner entries.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class NormalBannerResourceCode(
    val moduleName: String?,
    @JSONField(name = "normal-banner-code")
    val normalBannerCode: NormalBannerCode?
) {

    /**
     * data may be null or empty; each entry is one banner.
     */
    @Keep
    data class NormalBannerCode(
        val data: List<NormalBannerInfo>?,
        val resName: String?
    )

    /**
     * Every field is nullable; color is held as an unparsed string.
     */
    @Keep
    data class NormalBannerInfo(
        val adIdentifier: String?,
        /**
         *背景图
         **/
        val backgroundUrl: String?,
        // Color
        val color: String?,
        /**
         *跳转链接
         **/
        val jumpUrl: String?,
        /**
         *前景图
         **/
        val foregroundUrl: String?,
        val miaozhenStatistics: String?,
        val miaozhenActivityId: String?,
        val miaozhenSpid: String?,
    )
}
