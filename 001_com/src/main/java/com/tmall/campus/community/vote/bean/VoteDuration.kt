/*
 * Vote duration choices, each carrying its localized label from string resources, with a reverse
 * lookup from label to choice.
 */
package com.tmall.campus.community.vote.bean

import com.tmall.campus.community.R
import com.tmall.campus.ui.util.Resource

enum class VoteDuration(val value: String) {
    ONE_DAY(Resource.getString(R.string.vote_one_day)),
    THREE_DAY(Resource.getString(R.string.vote_three_days)),
    SEVEN_DAY(Resource.getString(R.string.vote_seven_days)),
    TWO_WEEK(Resource.getString(R.string.vote_two_weeks));

    companion object {
        /**
         * Any string matching none of the first three labels, including unknown text, falls back
         * to TWO_WEEK.
         */
        fun findVoteDuration(value: String) = when (value) {
            Resource.getString(R.string.vote_one_day) -> ONE_DAY
            Resource.getString(R.string.vote_three_days) -> THREE_DAY
            Resource.getString(R.string.vote_seven_days) -> SEVEN_DAY
            else -> TWO_WEEK
        }
    }
}
