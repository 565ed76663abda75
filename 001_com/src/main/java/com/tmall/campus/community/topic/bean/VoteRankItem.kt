/*
 * One ranking row with nullable fields; voteNum and voted are var, so they can change after
 * creation, while rank and user cannot.
 */
package com.tmall.campus.community.topic.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VoteRankItem(
    val rank: Int?,
    var voteNum: Int?,
    val user: VoteRankUser?,
    var voted: Boolean?
) : Serializable
