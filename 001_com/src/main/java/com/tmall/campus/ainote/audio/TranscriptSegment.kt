/*
 * One transcript piece, matched by id when upserted into the repository.
 */
package com.tmall.campus.ainote.audio

data class TranscriptSegment(
    val id: String,
    val text: String,
    val timestampMs: Long,
    val isFinal: Boolean,
)
