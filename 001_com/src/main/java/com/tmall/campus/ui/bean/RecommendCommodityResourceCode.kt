/*
 * Describes the product recommendation module as parsed from JSON: the "item-recommend" key holds
 * pages of recalled items. Each page says whether another follows and gives its number and size.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class RecommendCommodityResourceCode(// 商品推荐板块
    @JSONField(name = "item-recommend")
    val recommendCommodityCode: RecommendCommodityCode?,
    val moduleName : String?
) {
    @Keep
    data class RecommendCommodityCode(
        val data: List<CommodityList>?,
        val resName: String?
    )

    @Keep
    data class CommodityList(
        val appItemRecommendRecallResDTO: AppItemRecommendRecallResDTO?
    )

    /**
     * pageNum and pageSize are strings and must be converted before any arithmetic. A null
     * hasNextPage does not tell whether another page follows.
     */
    @Keep
    data class AppItemRecommendRecallResDTO(
        val hasNextPage: Boolean?,
        val itemRecommendRecallDTOList: List<CommodityInfo>?,
        val pageNum: String?,
        val pageSize: String?,
    )


}
