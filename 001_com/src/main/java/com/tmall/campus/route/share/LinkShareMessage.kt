package com.tmall.campus.route.share

import androidx.annotation.Keep

/**
 * Description: 链接分享消息对象
 */
@Keep
data class LinkShareMessage(
    val title: String?,

    val content: String?,

    val jumpUrl: String?,

    val thumbImageUrl: String?
)
