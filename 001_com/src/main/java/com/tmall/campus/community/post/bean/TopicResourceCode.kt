/*
 * Holds the data for one topic: the hot topic, a post-tab resource and a list of activity stages,
 * each with flags, ticket counts, time bounds and sign-up text. Every field is nullable, so
 * callers must null-check each value.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep
import com.tmall.campus.community.topic.bean.HotTopic
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import java.io.Serializable

@Keep
data class TopicResourceCode(
    var topic: HotTopic?,
    var postTabVO: FindPartnerResourceCode?,
    val actStageList:List<ActStage>?
) : Serializable{
    /**
     * ActStage implements Serializable too, because serializing the outer object also writes each
     * element of actStageList.
     */
    @Keep
    data class ActStage(
        val current: Boolean?,
        val ifLogin: Boolean?,
        val mergeVoteAndDiscuss: Boolean?,
        val topicId: String?,
        val voteId: Long?,
        val inVote: Boolean?,
        val stageIdx: Int?,
        val stageName: String?,
        val showRank: Boolean?,
        val stageTime: String?,
        val pointPurchaseLimit: Int?,     //允许用积分兑换的总票数
        val totalTicketLeft: Int?,        //剩余总票数
        val pointTicketBoughtNum: Int?,   //已用积分兑换的票数
        val cycleType: String?,           //周期类型
        val cycleTicketLeft: Int?,        //单周期剩余票数
        val globalTicketLeft: Int?,       //全阶段剩余票数
        val signUpBeginTime: Long?,
        val signUpEndTime: Long?,
        val voteBeginTime: Long?,
        val voteEndTime: Long?,
        val cycleVoteLimit: Long?,        //单周期能投最大票数
        val selectNum: Int?,              //一次能投最大贴数
        val beforeVoteBegin: Boolean?,
        val afterVoteEnd: Boolean?,
        val showSignUp: Boolean?,
        val signUpText: String?,          //报名按钮文案
        val signUpStatus: String?         //报名状态
    ):Serializable
}
