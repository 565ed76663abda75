/*
 * Holds a comment's id, text and time, each possibly null.
 */
package com.tmall.campus.community.message.bean

import androidx.annotation.Keep

@Keep
data class MyCommentInfo(
    val id: String?,
    val content: String?,
    val commentTime: String?
)
