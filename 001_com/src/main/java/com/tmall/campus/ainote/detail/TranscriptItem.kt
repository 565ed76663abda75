package com.tmall.campus.ainote.detail

import com.tmall.campus.ainote.bean.TranscriptWord

/** One speaker paragraph of the transcript: who, when it starts, its text and its sentences. */
data class TranscriptItem(
    val speakerName: String,
    val timestampMs: Long,
    val text: String,
    val segments: List<TranscriptSubSegment>,
)

/** One sentence of a paragraph with its time span and words (for word highlighting). */
data class TranscriptSubSegment(
    val text: String,
    val startMs: Long,
    val endMs: Long,
    val words: List<TranscriptWord>,
)

/** A heading of the smart note's markdown: level (number of '#') and title. */
data class OutlineHeading(
    val level: Int,
    val title: String,
)
