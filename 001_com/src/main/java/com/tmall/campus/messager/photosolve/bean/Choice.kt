/*
 * Pairs a nullable finish reason with one Message, as an element of Output.choices.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class Choice(
    val finishReason: String?,
    val message: Message?
)
