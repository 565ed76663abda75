package com.tmall.campus.ainote.detail

/** The note audio a detail page hands to the player: note id, title, course, audio URL, length. */
data class NotePlaybackSession(
    val noteId: Long,
    val title: String,
    val courseName: String,
    val audioUrl: String,
    val durationMs: Long,
)
