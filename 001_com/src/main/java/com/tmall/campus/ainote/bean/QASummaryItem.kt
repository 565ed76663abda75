/*
 * Question-and-answer summary entry that is parsed with fastjson.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class QASummaryItem(
    @JSONField(name = "Question") val question: String?,
    @JSONField(name = "SentenceIdsOfQuestion") val sentenceIdsOfQuestion: List<Long>?,
    @JSONField(name = "Answer") val answer: String?,
    @JSONField(name = "SentenceIdsOfAnswer") val sentenceIdsOfAnswer: List<Long>?
)
