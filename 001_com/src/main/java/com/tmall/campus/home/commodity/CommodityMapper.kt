/*
 * Pulls the recommended commodity list and its has-next-page flag out of a main page response,
 * each by walking the same nested nullable path to the first element of the recommend data list.
 */
package com.tmall.campus.home.commodity

import com.tmall.campus.home.commodity.bean.CommodityInfo
import com.tmall.campus.home.main.bean.MainPageInfo
import com.tmall.campus.utils.BaseMapper

class CommodityMapper : BaseMapper<List<CommodityInfo>?, MainPageInfo>() {

    override fun transform(data: MainPageInfo, index: Int): List<CommodityInfo>? {
        return try {
            // An empty or missing data list gives null here instead of an index error.
            data.resultValue?.data?.recommendCommodityResourceCode?.recommendCommodityCode?.data
                ?.takeIf { it.isNotEmpty() }
                ?.get(0)?.appItemRecommendRecallResDTO
                ?.itemRecommendRecallDTOList
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun hasNextPage(data: MainPageInfo): Boolean {
        return try {
            // A missing flag at any level counts as no next page.
            data.resultValue?.data?.recommendCommodityResourceCode?.recommendCommodityCode?.data
                ?.takeIf { it.isNotEmpty() }
                ?.get(0)?.appItemRecommendRecallResDTO
                ?.hasNextPage ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
