package com.tmall.campus.ainote.detail

/**
 * What the note audio player shows: which note is loaded (noteId -1 = none), its audio, title and
 * course, the position and length, the speed, and whether it plays, buffers, ended or failed.
 */
data class NotePlaybackState(
    val noteId: Long = -1L,
    val audioUrl: String? = null,
    val title: String = "",
    val courseName: String = "",
    val durationMs: Long = 0L,
    val positionMs: Long = 0L,
    val playbackSpeed: Float = 1.0f,
    val playWhenReady: Boolean = false,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val isEnded: Boolean = false,
    val hasError: Boolean = false,
) {
    /** A note's audio is bound to the player. */
    val isActiveSession: Boolean get() = noteId > 0L && !audioUrl.isNullOrEmpty()

    val speed: Float get() = playbackSpeed

    val buffering: Boolean get() = isBuffering

    val ended: Boolean get() = isEnded
}
