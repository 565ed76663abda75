/*
 * Wraps the JSON whose "commodity-flow-code" key holds the CommodityInfo list; fastjson maps that
 * key via JSONField.
 */
package com.tmall.campus.home.commodity.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class CommodityOperationResourceCode(
    @JSONField(name = "commodity-flow-code")
    val commodityOperationCode: CommodityOperationCode?
) {
    @Keep
    data class CommodityOperationCode(
        val data: List<CommodityInfo>?
    )
}
