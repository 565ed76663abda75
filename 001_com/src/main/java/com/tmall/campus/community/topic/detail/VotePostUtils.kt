/*
 * Stateless helpers that read vote flags from a VotePostArgument, treating a null argument as
 * false, plus a once-per-day check whose date is kept in KVPreferences.
 */
package com.tmall.campus.community.topic.detail

import android.graphics.Color
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.utils.kv.KVPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object VotePostUtils {
    @JvmField
    val KEY_USER_VOTE_DATE = "user_vote_date"
    var defaultColor: Int = Color.parseColor("#5D55FF")

    /**
     * 判断是否超过投票结束时间
     */
    fun isVoteEnd(votePostArgument: VotePostArgument?): Boolean {
        return votePostArgument?.afterVoteEnd == true
    }

    /**
     * 判断是否还有票数
     */
    fun isTicketsLeft(votePostArgument: VotePostArgument?): Boolean {
        // A null argument or a null totalTicketLeft counts as 0 tickets, so the result is false.
        return votePostArgument != null && (votePostArgument.totalTicketLeft ?: 0) > 0
    }

    /**
     * 判断是否已经开始投票
     */
    fun isVoteStart(votePostArgument: VotePostArgument?): Boolean {
        return votePostArgument?.inVote == true
    }

    /**
     * 判断记录今日首次投票
     */
    fun isFirstVoteToday(): Boolean {
        // The date is formatted in GMT+8, so the day changes at the same moment whatever the
        // device time zone is.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("GMT+8")
        }.format(Date())
        // The first call on a new day stores that date and returns true, and later calls on the
        // same day return false, so calling this uses up the day's flag.
        if (KVPreferences.get(KEY_USER_VOTE_DATE, "") != today) {
            KVPreferences.put(KEY_USER_VOTE_DATE, today)
            return true
        }
        return false
    }
}
