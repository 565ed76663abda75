/*
 * Holds one summary result: paragraph, conversational, question-answer and mind-map parts, read
 * from capitalized JSON keys; any part may be null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class Summarization(
    @JSONField(name = "ParagraphSummary") val paragraphSummary: String?,
    @JSONField(name = "ConversationalSummary") val conversationalSummary: List<ConversationalSummaryItem>?,
    @JSONField(name = "QuestionsAnsweringSummary") val questionsAnsweringSummary: List<QASummaryItem>?,
    @JSONField(name = "MindMapSummary") val mindMapSummary: List<MindMapNode>?
)
