/*
 * Builds the rename dialog's callback. Input equal to both originals is ignored; any change starts
 * the edit in the activity's lifecycle scope.
 */
package com.tmall.campus.ainote.detail

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal fun editNoteNameListener(
    originalName: String,
    originalCourse: String,
    activity: NoteDetailActivity,
): (String, String) -> Unit = { noteName, groupName ->
    if (noteName == originalName && groupName == originalCourse) {
    } else {
        activity.lifecycleScope.launch { editNoteName(activity, noteName, groupName) }
    }
}
