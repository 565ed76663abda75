/*
 * Pairs a topic's id and name with a start index and length.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class TopicRequest(
        var topicId: String,
        var startIndex: Int,
        var length: Int,
        var topicName: String
)
