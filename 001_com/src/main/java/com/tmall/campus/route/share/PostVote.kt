/*
 * Vote details for a shared post, Serializable, with counts and times kept as strings.
 */
package com.tmall.campus.route.share

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Only totalVotedTimes is var; all other fields are read-only.
 */
@Keep
data class PostVote(
    val voteId: String?,

    val voteOptionId: String?,

    var totalVotedTimes: String?,

    val voteBeginTime: String?,

    val voteEndTime: String?,

    val actStageIdx: String?,

    val actTopicId: String?,

    val actType: String?,

    val jumpUrl: String?
) : Serializable
