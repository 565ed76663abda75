/*
 * Token usage figures for images, input, output and total, each a nullable string.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class Usage(
    val imageTokens: String?,
    val inputTokens: String?,
    val outputTokens: String?,
    val totalTokens: String?
)
