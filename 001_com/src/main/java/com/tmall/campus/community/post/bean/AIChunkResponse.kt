/*
 * Parsed reply piece with every field nullable; the mapper reads only the choices' finish reason
 * and message text.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class AIChunkResponse (
    val model: String?,
    val created: String?,
    val reply: String?,
    val choices: List<Choice>?
) {
    @Keep
    data class Choice (
        val finish_reason: String?,
        val messages: List<Message>?
    )
    @Keep
    data class Message (
        val sender_type: String?,
        val sender_name: String?,
        val text: String?
    )
}
