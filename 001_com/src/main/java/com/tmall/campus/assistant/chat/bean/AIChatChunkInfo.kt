/*
 * Describes one streamed chat chunk: its text, whether it is the last one, any cards and suggested
 * follow-up questions.
 */
package com.tmall.campus.assistant.chat.bean

import androidx.annotation.Keep

import com.tmall.campus.assistant.session.bean.AICardDataComponent

@Keep
data class AIChatChunkInfo(
    val isSuccess: Boolean,
    val text: String,
    val isFinal: Boolean,
    val components: MutableList<AICardDataComponent>? = null,
    val lastRecommend: List<String>? = null
) {
    /**
     * These are read-only aliases for the constructor fields.
     */
    val content: String get() = text
    val done: Boolean get() = isFinal
    val cards: MutableList<AICardDataComponent>? get() = components
    val followUpQuestions: List<String>? get() = lastRecommend
}
