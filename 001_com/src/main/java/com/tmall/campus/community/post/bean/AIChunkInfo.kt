/*
 * Mapped result of one reply piece: success flag, text and finished flag.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class AIChunkInfo(
        val isSuccess: Boolean,
        val content: String?,
        val done: Boolean?
)
