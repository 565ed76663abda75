/*
 * Holds a server tip's message and its optional list of Action entries.
 */
package com.tmall.campus.messager.chat.bean

import androidx.annotation.Keep

@Keep
data class ChatServerTip(
    val actions: List<Action>?,
    val msg: String?,
)
