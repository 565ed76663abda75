/*
 * Renames a note and its course group through the view model while a transparent loading overlay
 * covers the screen. On success it updates the header, records the edit and broadcasts it; either
 * way it shows a toast.
 */
package com.tmall.campus.ainote.detail

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.bean.NoteEditEvent
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.utils.ToastUtils

/**
 * 编辑笔记标题和课程分组
 */
internal suspend fun editNoteName(
    activity: NoteDetailActivity,
    noteName: String,
    groupName: String,
) {
    // A transparent background keeps the page visible under the overlay.
    activity.showLoading(
        bgColor = android.R.color.transparent,
    )
    try {
        val success = activity.viewModel.editNoteTitleInfo(activity.noteId, noteName, groupName)
        if (success) {
            ToastUtils.showToast(activity.getString(R.string.note_edit_name_success))
            activity.tvTitle.text = noteName
            activity.tvCourseName.text = groupName
            // Stored in companion fields so the latest edit outlives this activity instance.
            NoteDetailActivity.editedNoteId = activity.noteId
            NoteDetailActivity.editedNoteTitle = noteName
            NoteDetailActivity.editedNoteCourseName = groupName
            // Sent only after the fields above are set, so a receiver reading them sees the new
            // values.
            LiveEventBus.send(NoteEditEvent(), false)
        } else {
            ToastUtils.showToast(activity.getString(R.string.note_edit_name_failed))
        }
    } finally {
        // Placed in finally so the overlay goes away even if the request throws or the coroutine
        // is cancelled.
        activity.hideLoading()
    }
}
