/*
 * Sending a flower's result: a success string and optional points leaderboard.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class SendFlowerStatus(
    val success: String?,
    val pointLeaderboard: FlowerRankInfo?,
)
