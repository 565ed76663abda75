/*
 * Carries a deleted note's id and its audio length in milliseconds, which defaults to 0.
 */
package com.tmall.campus.ainote.bean

data class NoteDeleteEvent(
    val noteId: Long,
    val audioDurationMs: Long = 0L,
)
