package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

/**
 * Wraps an AIPostRequest inside another PostRequest subtype.
 */
@Keep
data class AIPostLocalRequest(
    val aiPostRequest: AIPostRequest
) : PostRequest()
