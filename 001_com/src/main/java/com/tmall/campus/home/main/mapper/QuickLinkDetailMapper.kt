/*
 * Flattens a quick-link response into one list for a grid. Each category adds a header row
 * followed by its links, and every row carries the category name as its tag so rows can be
 * grouped. The type field, set from the two companion constants, tells headers apart from items.
 */
package com.tmall.campus.home.main.mapper

import com.tmall.campus.home.main.bean.QuickLinkDetail
import com.tmall.campus.utils.BaseMapper

class QuickLinkDetailMapper : BaseMapper<List<QuickLinkDetail.QuickLinkDetailInfo>, QuickLinkDetail>() {

    override fun transform(data: QuickLinkDetail, index: Int): List<QuickLinkDetail.QuickLinkDetailInfo> {
        val resultList = mutableListOf<QuickLinkDetail.QuickLinkDetailInfo>()
        // A null category list gives an empty result. A category whose link list is null still
        // adds its header row.
        data.quickLinkCategoryList?.forEach {
            resultList.add(
                    QuickLinkDetail.QuickLinkDetailInfo(
                            null, null,
                            title = it.categoryName,
                            jumpUrl = null,
                            tag = it.categoryName,
                            type = TYPE_HEADER
                    )
            )
            it.quickLinkList?.forEach { entity ->
                resultList.add(
                        QuickLinkDetail.QuickLinkDetailInfo(
                                icon = entity.icon,
                                title = entity.title,
                                jumpUrl = entity.jumpUrl,
                                priority = entity.priority,
                                tag = it.categoryName,
                                type = TYPE_ITEM
                        )
                )
            }
        }
        return resultList
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
