/*
 * Models parsed flower resource data, where the code wraps data holding a water-drop module and an
 * image-plus-jump-URL resource, all nullable.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class FlowerResourceCode(
    val moduleName: String?,
    @JSONField(name = "flower") val flowerCode: FlowerCode?
) {
    @Keep
    data class FlowerCode(
        val data: FlowerData?
    )

    @Keep
    data class FlowerData(
        val flowerModule: WaterDropModule?,
        val oprResource: OprResource?
    )

    @Keep
    data class OprResource(
        val imgUrl: String?,
        val jumpUrl: String?,
    )
}
