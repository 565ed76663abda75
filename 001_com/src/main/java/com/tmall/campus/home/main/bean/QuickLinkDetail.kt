/*
 * Groups quick links into named categories, each with an optional list of link entries.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class QuickLinkDetail(
    val quickLinkCategoryList: List<QuickLinkCategory>?
){

    @Keep
    data class QuickLinkCategory(
        val categoryName:String?,
        val quickLinkList: List<QuickLinkDetailInfo>?
    )

    /**
     * Only tag is a var, so it can be changed after parsing.
     */
    @Keep
    data class QuickLinkDetailInfo(
        val icon:String?,
        val priority: String?,
        val title: String?,
        val jumpUrl: String?,
        var tag: String?,
        val type: Int?
    )
}
