/*
 * Holds a nullable url plus nullable h and w values, all as strings.
 */
package com.tmall.campus.messager.chat.bean

import androidx.annotation.Keep

@Keep
data class LabelInfo(
    val h: String?,
    val url: String?,
    val w: String?
)
