package com.tmall.campus.assistant.settings

import androidx.annotation.Keep

/**
 * One scene of the assistant settings: the preset topics offered on the pages mapped to it.
 */
@Keep
data class SceneInfo(
    val topics: List<TopicInfo>? = null,
    val description: String? = null,
)
