/*
 * This holds the post, vote and option ids, and @Keep stops code shrinking from removing or
 * renaming it.
 */
package com.tmall.campus.ui.widget.community

import androidx.annotation.Keep

@Keep
data class VoteEvent(
    val postId: String,
    val voteId: String,
    val voteOptionId: String,
)
