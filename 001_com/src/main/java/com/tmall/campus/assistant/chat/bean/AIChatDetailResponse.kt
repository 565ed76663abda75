/*
 * One page of a session's history, with a cursor and a more-pages flag.
 */
package com.tmall.campus.assistant.chat.bean

import androidx.annotation.Keep

@Keep
data class AIChatDetailResponse(
    val messages: List<AIChatMessage>?,
    val pageCursor: String?,
    val totalCount: Int?,
    val hasMore: Boolean?
)
