/*
 * Top-level transcription result read by fastjson: audio info, paragraphs, and audio segments as
 * lists of Long lists, all nullable.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
data class Transcription(
    @JSONField(name = "AudioInfo") val audioInfo: AudioInfo?,
    @JSONField(name = "Paragraphs") val paragraphs: List<TranscriptParagraph>?,
    @JSONField(name = "AudioSegments") val audioSegments: List<List<Long>>?
)
