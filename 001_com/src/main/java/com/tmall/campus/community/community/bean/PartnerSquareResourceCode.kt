/*
 * Models a fastjson-parsed payload that nests frames, each frame's plan data, and background
 * entries pairing a URL with a campus string.
 */
package com.tmall.campus.community.community.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class PartnerSquareResourceCode(
    val resourceFrameList: List<PartnerSquareBgFrame>?
) {
    @Keep
    data class PartnerSquareBgFrame(
        val planData: PartnerSquareBackground,
        val resourceFrameId: String?
    )

    @Keep
    data class PartnerSquareBackground(
        val background: List<BackgroundInfo>?
    )

    /**
     * campusList binds the DELIVERY_AREA_GROUP_ID_LIST JSON key and stays one unparsed string.
     */
    @Keep
    data class BackgroundInfo(
        @JSONField(name = "DELIVERY_AREA_GROUP_ID_LIST") val campusList: String?,
        val url: String?
    )
}
