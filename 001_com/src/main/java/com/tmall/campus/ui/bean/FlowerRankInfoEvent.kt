/*
 * Pairs ranking data with the id of the post it belongs to, as one serializable payload.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FlowerRankInfoEvent(
    val flowerRankInfo: FlowerRankInfo?,
    val postId: String?,
) : Serializable
