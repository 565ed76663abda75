package com.tmall.campus.community.recommend.bean

import androidx.annotation.Keep
import com.tmall.campus.ui.bean.PostUserInfo

/**
 * 推荐用户信息
 *
 * @property count 用户数量
 * @property list 用户列表
 *
 */
@Keep
data class RecommendUserInfo(
    val count: String?,
    val list: List<PostUserInfo>?
)
