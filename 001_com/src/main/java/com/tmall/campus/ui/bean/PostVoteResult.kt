/*
 * Holds the post, vote and chosen option IDs of a cast vote.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class PostVoteResult(
    val postId: String,//帖子ID
    val voteId: String,//投票ID
    val voteOptionId: String,//投票选项ID
)
