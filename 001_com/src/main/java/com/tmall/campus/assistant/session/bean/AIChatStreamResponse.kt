/*
 * Holds one frame of a streamed AI reply: text, card components and suggested follow-up questions.
 */
package com.tmall.campus.assistant.session.bean

import androidx.annotation.Keep

@Keep
data class AIChatStreamResponse(
    val content: String?,
    val finishReason:String?,
    val components: List<AICardDataComponent>?,
    val recommend: Recommend?
){

    companion object{
        fun isLastFrame(response: AIChatStreamResponse?): Boolean {
            // Only a finishReason of exactly "stop" counts as the last frame; a null response or
            // any other reason gives false.
            return response?.finishReason == "stop"
        }
    }

}
