/*
 * Holds one page of feed data as nullable fields: category tabs, posts, regions, a paging cursor
 * and a more-pages flag, with nested types for region and category entries.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FindPartnerResourceCode(
    val hasFollow: String?,//是否存在可关注的帖子，0不存在，1存在;
    val categoryList: List<CategoryInfo>?, //帖子分类tab列表
    val posts: List<PostInfo>?, //帖子数据列表
    val location: List<LocationInfo>?, //地域数据
    val pageCursor: String?, //分页id
    val extra: String?, //用户标识信息
    val hasMore: Boolean?, //是否有下一页
    ) : Serializable {

    /**
     * Serializable like the outer class, because serializing the outer object also serializes
     * every entry in its location list.
     */
    @Keep
    data class LocationInfo(
        val cityCode: Long?,//	地域code
        val locationName: String?, //	 地域名字
        val tabType: Int?, //	前端数据类型
        ) : Serializable

    @Keep
    data class CategoryInfo(
        val id: Int?,//分类ID
        val name: String?,//分类名称
        val image: String?,//图片地址
        ) : Serializable
}
