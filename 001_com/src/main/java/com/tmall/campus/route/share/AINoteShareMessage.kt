/*
 * Carries the fields of an AI note share card, including the audio length in milliseconds, and
 * every field is nullable.
 */
package com.tmall.campus.route.share

import androidx.annotation.Keep

@Keep
data class AINoteShareMessage(
    val noteId: Long?,
    val title: String?,
    val summary: String?,
    val groupName: String?,
    val audioDurationMs: Long?,
    val sourceNickname: String?,
    val sourceAvatar: String?,
    val color: String?,
    val jumpUrl: String?,
)
