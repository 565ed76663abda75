/*
 * Maps a response to AIChunkInfo from its first choice's first message.
 */
package com.tmall.campus.community.post.bean

import com.tmall.campus.utils.BaseMapper

class AIChunkInfoMapper: BaseMapper<AIChunkInfo, AIChunkResponse>() {
    override fun transform(data: AIChunkResponse, index: Int): AIChunkInfo {
        val choice = data.choices?.get(0)
        val content = choice?.messages?.get(0)?.text
        val finishReason = if (choice?.finish_reason == null) null else choice.finish_reason.trim()
        // A non-blank finish reason empties the text; with no reason at all, done is null.
        val returnContent = if (finishReason?.isNotBlank() == true) "" else content
        return AIChunkInfo(true, returnContent, finishReason?.isNotBlank())
    }
}
