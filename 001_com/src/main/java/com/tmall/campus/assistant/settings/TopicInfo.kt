package com.tmall.campus.assistant.settings

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A preset question: its title is what gets asked, desc a short explanation; fixed topics are
 * always offered before the rotating ones.
 */
@Keep
data class TopicInfo(
    val title: String? = null,
    val desc: String? = null,
    val isFixed: Boolean? = null,
    val icon: String? = null,
) : Serializable
