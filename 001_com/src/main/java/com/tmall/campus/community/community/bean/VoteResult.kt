/*
 * All vote counts arrive as nullable strings, so callers must parse them and handle null or
 * non-numeric text.
 */
package com.tmall.campus.community.community.bean

import androidx.annotation.Keep

@Keep
data class VoteResult(
    // 全网总票数
    val totalVotedTimes: String?,
    // 用户最大限制票据数量
    val userVoteLimit: String?,
    // 用户已投票总数量
    val userVotedTimes: String?,
    // 全局剩余票数
    val globalTicketLeft: String?,
    // 剩余总票数
    val totalTicketLeft: String?,
    // 本周期剩余票数
    val cycleTicketLeft: String?
)
