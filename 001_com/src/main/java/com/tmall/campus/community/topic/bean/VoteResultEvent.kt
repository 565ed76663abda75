/*
 * Pairs a post id with a VoteResult; unlike the other beans here, it is not Serializable.
 */
package com.tmall.campus.community.topic.bean

import androidx.annotation.Keep
import com.tmall.campus.community.community.bean.VoteResult

@Keep
data class VoteResultEvent(
    val postId: String?,
    val voteResult: VoteResult?
)
