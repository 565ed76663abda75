package com.tmall.campus.ui.bean

import androidx.annotation.Keep

/**
 * The result field is a string, so check it against "true" rather than a boolean.
 */
@Keep
data class PostVoteStatus(
    val result: String // false ‘未投票’ true ‘已投票’
)
