/*
 * Holds assistant settings returned by the API; every field is nullable, so readers must handle
 * absence.
 */
package com.tmall.campus.assistant.settings

import androidx.annotation.Keep

@Keep
data class AIConfigResponse(
    val scenes: Map<String, SceneInfo>?,
    val pages: List<PageInfo>?,
    val enable: Boolean?,
    val feelStableTime: Int?,
    val refreshTime: Int?,
    val supportCards: List<String>?,
)
