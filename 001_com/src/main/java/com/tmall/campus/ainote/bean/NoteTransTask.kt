/*
 * Task data linking a note ID to a task key, join URL and group name.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class NoteTransTask(
    val noteId: String?,
    val taskKey: String?,
    val meetingJoinUrl: String?,
    val groupName: String?
)
