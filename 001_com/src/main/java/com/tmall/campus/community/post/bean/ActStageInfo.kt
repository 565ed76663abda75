/*
 * Holds one stage's sign-up and voting times, limits and status flags in an immutable data class;
 * every field is nullable, so any absent value stays null.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class ActStageInfo(
    val topicId: String?,
    val stageIdx: Int?,
    val stageName: String?,
    val signUpBeginTime: Long?,
    val signUpEndTime: Long?,
    val voteBeginTime: Long?,
    val voteEndTime: Long?,
    val cycleType: String?,
    val cycleVoteLimit: Long?,
    val showRank: String?,
    val selectNum: Int?,
    val stageTime: String?,
    val beforeStageBegin: Boolean?,
    val afterStageEnd: Boolean?,
    val beforeVoteBegin: Boolean?,
    val afterVoteEnd: Boolean?,
    val pointPurchaseLimit: Int?,
    val totalTicketLeft: Int?,
    val pointTicketBoughtNum: Int?,
    val signUpText: String?,
    val signUpStatus: String?,
    val mergeVoteAndDiscuss: Boolean?,
)
