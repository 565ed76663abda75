/*
 * Holds a fastjson-parsed promotion nested as detail, data, promotion: a main area with one
 * picture and three links, and a sub area with one picture and link; any level may be null.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class GrandPromotionInfo(
    @JSONField(name = "grand-promotion-detail")
    val grandPromotionDetail: GrandPromotionDetail?,
    val moduleName: String?
) {
    @Keep
    data class GrandPromotionDetail(
        val data: Data?
    )

    @Keep
    data class Data(
        val grandPromotion: GrandPromotion?
    )

    @Keep
    data class GrandPromotion(
        val mainArea: MainArea?,
        val subArea: SubArea?
    )

    @Keep
    data class MainArea(
        val leftLinkUrl: String?,
        val midLinkUrl: String?,
        val picUrl: String?,
        val rightLinkUrl: String?
    )

    @Keep
    data class SubArea(
        val linkUrl: String?,
        val picUrl: String?
    )
}
