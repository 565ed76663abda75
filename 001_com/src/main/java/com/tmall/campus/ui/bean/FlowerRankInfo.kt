/*
 * Holds a ranking with real and virtual entry lists and totals kept as strings; the lists and
 * totals are var, so holders can replace them in place.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FlowerRankInfo(
    val hasMore: String?,
    var rankList:List<RankInfo>?,
    var virtualRank:List<RankInfo>?,//小于 10 名时填充的虚拟排名
    var totalGivePoint: String?,
    var totalGiverCount:String?,
) : Serializable
