package com.tmall.campus.community.topic.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * Arguments of one vote-contest page: the topic and vote, the stage's ticket counts, and the
 * act parameters (stage, tab, search keyword, first post) sent with the page request.
 */
@Keep
@Parcelize
data class VotePostArgument(
    var topicId: String?,
    var voteId: Long?,
    var actType: String?,
    var mergeVoteAndDiscuss: Boolean?,
    var totalTicketLeft: Int?,
    var afterVoteEnd: Boolean?,
    var pointPurchaseLimit: Int?,
    var pointTicketBoughtNum: Int?,
    var cycleType: String?,
    var cycleTicketLeft: Int?,
    var globalTicketLeft: Int?,
    var pageBgColor: String?,
    var inVote: Boolean?,
    var actParas: ActParam?,
) : Parcelable {

    @Keep
    @Parcelize
    data class ActParam(
        var stageIdx: Int?,
        var tab: String?,
        var keyword: String?,
        var firstPostId: String?,
    ) : Parcelable
}
