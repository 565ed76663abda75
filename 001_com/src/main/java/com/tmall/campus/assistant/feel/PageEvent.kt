/*
 * Immutable record of one page event: its type, a text payload and a timestamp.
 */
package com.tmall.campus.assistant.feel

import androidx.annotation.Keep

@Keep
data class PageEvent(
    val type: String,
    val payload: String,
    val timestamp: Long
)
