/*
 * Wraps the product list under the JSON key commodity-flow-code, mapped by fastjson's JSONField.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class CommodityOperationResourceCode(
    @JSONField(name = "commodity-flow-code")
    val commodityOperationCode: CommodityOperationCode?
) {

    /**
     * Either level may be null, so readers check both before using data.
     */
    @Keep
    data class CommodityOperationCode(
        val data: List<CommodityInfo>?,
    )
}
