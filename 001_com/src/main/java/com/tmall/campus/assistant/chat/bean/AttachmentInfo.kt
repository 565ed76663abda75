/*
 * Describes one message attachment by type, URL and size, each a nullable string.
 */
package com.tmall.campus.assistant.chat.bean

import androidx.annotation.Keep

@Keep
data class AttachmentInfo(
    val type: String?,
    val url: String?,
    val size: String?
)
