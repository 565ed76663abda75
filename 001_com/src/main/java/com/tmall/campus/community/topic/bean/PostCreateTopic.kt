package com.tmall.campus.community.topic.bean

import androidx.annotation.Keep

/**
 * 基于发帖的返回的 topic 话题
 */
@Keep
data class PostCreateTopic(
    val topicId: String,
    val topicName: String
)
