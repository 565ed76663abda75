/*
 * Holds a mutable list of RankInfo entries with string-typed totals; every field is nullable.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

import com.tmall.campus.ui.bean.RankInfo

@Keep
data class SendFlowerBoardInfo(
    var hasMore: String?,
    var rankList: MutableList<RankInfo>?,
    var totalGivePoint: String?,
    var totalGiverCount: String?,
    var total: String?
)
