/*
 * One transcribed word with its ids, start, end and text, read by fastjson from capitalised JSON
 * keys; every field is nullable.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
data class TranscriptWord(
    @JSONField(name = "Id") val id: Long?,
    @JSONField(name = "SentenceId") val sentenceId: Long?,
    @JSONField(name = "Start") val start: Long?,
    @JSONField(name = "End") val end: Long?,
    @JSONField(name = "Text") val text: String?
)
