/*
 * Data classes that fastjson fills from a recommendation response: the "item-recommend" key maps
 * to a code holding entries, each wrapping a recall result with paging fields and a CommodityInfo
 * list. Every field is nullable.
 */
package com.tmall.campus.home.commodity.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class RecommendCommodityResourceCode(
    @JSONField(name = "item-recommend")
    val recommendCommodityCode: RecommendCommodityCode?,
    val moduleName: String?
) {
    @Keep
    data class RecommendCommodityCode(
        val data: List<CommodityList>?,
        val resName: String?
    )

    @Keep
    data class CommodityList(
        val appItemRecommendRecallResDTO: AppItemRecommendRecallResDTO?,
        val searchBoxJumpUrl: String?
    )

    /**
     * pageNum and pageSize arrive as strings, so callers must parse them before doing arithmetic.
     */
    @Keep
    data class AppItemRecommendRecallResDTO(
        val hasNextPage: Boolean?,
        val itemRecommendRecallDTOList: List<CommodityInfo>?,
        val pageNum: String?,
        val pageSize: String?
    )
}
