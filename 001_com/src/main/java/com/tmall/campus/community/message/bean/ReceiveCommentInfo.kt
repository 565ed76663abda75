/*
 * Describes a received comment; every field is nullable.
 */
package com.tmall.campus.community.message.bean

import androidx.annotation.Keep
import com.tmall.campus.ui.bean.PostUserInfo

/**
 * Only isPraise is a var, so it can change after construction.
 */
@Keep
data class ReceiveCommentInfo(
    val id: String?,
    val content: String?,
    val isDelete: Boolean?,
    var isPraise: Boolean?,
    val commentTime: String?,
    val parentId: String?, //父评论
    val mediaType: String?,
    val refUser: PostUserInfo?
)
