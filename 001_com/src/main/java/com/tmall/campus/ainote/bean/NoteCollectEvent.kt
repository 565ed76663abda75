/*
 * Carries the id of a collected note, which is never null.
 */
package com.tmall.campus.ainote.bean

data class NoteCollectEvent(
    val noteId: Long,
)
