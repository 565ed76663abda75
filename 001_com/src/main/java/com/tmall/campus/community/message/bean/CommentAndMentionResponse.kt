/*
 * One page of comment and mention entries, with paging state in hasMore and nextCursor.
 */
package com.tmall.campus.community.message.bean

import androidx.annotation.Keep

@Keep
data class CommentAndMentionResponse(
    val list: MutableList<CommentWrapperInfo>?,
    val count:Int? = null,
    val hasMore:Boolean = false,
    val nextCursor :String? = null
)
