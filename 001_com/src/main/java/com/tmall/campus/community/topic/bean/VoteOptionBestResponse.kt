/*
 * Wraps a single nullable post id returned for the best vote option.
 */
package com.tmall.campus.community.topic.bean

import androidx.annotation.Keep

@Keep
data class VoteOptionBestResponse(
    val postId: Long?
)
