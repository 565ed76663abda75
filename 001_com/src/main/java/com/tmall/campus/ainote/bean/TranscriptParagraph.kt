/*
 * Models one transcript paragraph, linking a paragraph id and speaker id to its words, all read
 * from capitalized JSON keys.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class TranscriptParagraph(
    @JSONField(name = "ParagraphId") val paragraphId: String?,
    @JSONField(name = "SpeakerId") val speakerId: String?,
    @JSONField(name = "Words") val words: List<TranscriptWord>?
)
