/*
 * Holds the text, link and thumbnail fields of a flower game share message.
 */
package com.tmall.campus.route.share

import androidx.annotation.Keep

@Keep
data class FlowerGameMessage(
    val title: String?,
    val content: String?,
    val bottomContent: String?,
    val jumpUrl: String?,
    val thumbImageUrl: String?,
)
