package com.tmall.campus.ui.widget.community

import androidx.annotation.Keep

/**
 * 帖子点赞事件
 * @param id 帖子id或评论id
 * @param isPraise 点赞状态
 * @param praiseCount 点赞数
 * @param source 点赞来源
 */
@Keep
data class LikePostEvent(
    val id: String,
    val isPraise: Boolean,
    val praiseCount: String,
    val source: String
)
