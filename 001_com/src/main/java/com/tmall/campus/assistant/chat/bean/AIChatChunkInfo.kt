package com.tmall.campus.assistant.chat.bean

import androidx.annotation.Keep

import com.tmall.campus.assistant.session.bean.AICardDataComponent

/**
 * One streamed piece of a reply; done marks the last piece.
 */
@Keep
data class AIChatChunkInfo(
    val isSuccess: Boolean,
    val content: String,
    val done: Boolean,
    val cards: MutableList<AICardDataComponent>? = null,
    val followUpQuestions: List<String>? = null
)
