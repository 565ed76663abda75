/*
 * Holds one page of ranking rows with paging fields, plus a separate myRank entry; every field is
 * nullable.
 */
package com.tmall.campus.community.topic.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VoteRankResponse(
    val total: Int?,
    val hasMore: Boolean?,
    val pageNum: Int?,
    val pageSize: Int?,
    val list: List<VoteRankItem>?,
    val myRank: VoteRankItem?
): Serializable
