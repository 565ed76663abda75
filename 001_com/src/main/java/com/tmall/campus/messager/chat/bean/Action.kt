/*
 * Holds one tip action's color, text and url; every field may be null.
 */
package com.tmall.campus.messager.chat.bean

import androidx.annotation.Keep

@Keep
data class Action(
    val color: String?,
    val text: String?,
    val url: String?,
)
