/*
 * Holds a profile page's full data as a serializable data class: user info, a post list, and
 * counts, follow status and a page cursor kept as nullable strings. It also holds a nested list of
 * location groups. @Keep stops code shrinking from renaming or removing these members.
 */
package com.tmall.campus.profile.bean

import androidx.annotation.Keep
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PostUserInfo
import java.io.Serializable

/**
 * 个人页全量数据 model 类
 */
@Keep
data class ProfilePostInfo(
    // 用户信息
    val user: PostUserInfo?,
    // 作品列表
    val posts: List<PostInfo>?,
    // 是否是自己的
    val isOneself: String?,
    // 作品总数
    val postCount: String?,
    // 付费作品数
    val paidPostCount: String?,
    // 关注数
    val followCount: String?,
    // 粉丝数
    val fansCount: String?,
    // 点赞总数
    val postPraiseCount: String?,
    // 关注状态
    val followedStatus: String?,
    // 分页
    val pageCursor: String?,
    // 地理位置作品列表
    val location: List<ProfileLocationInfo>?
): Serializable {

    /**
     * Kotlin names the getter of an is-prefixed property isOneself(), so this adds a get-prefixed
     * accessor that returns the same value.
     */
    fun getIsOneself(): String? = isOneself

    /**
     * Only postCount is a var, so a location entry's count can change after creation while its
     * name and type stay fixed.
     */
    @Keep
    data class ProfileLocationInfo(
        // 地理位置名称
        val locationName: String?,
        // 地理位置类型
        val tabType: String?,
        // 地理位置拥有的数量
        var postCount: String?
    ) : Serializable
}
