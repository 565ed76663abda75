/*
 * Collects or uncollects the current note through the view model. On success it updates the
 * activity's collected flag and collected id, shows a toast and broadcasts an event. On failure
 * nothing changes.
 */
package com.tmall.campus.ainote.detail

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.bean.NoteCollectEvent
import com.tmall.campus.ainote.bean.NoteUncollectEvent
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.ToastUtils

/**
 * 收藏/取消收藏
 */
internal suspend fun toggleFavorite(activity: NoteDetailActivity, isCollect: Boolean) {
    // Read before any change because uncollecting needs the id returned when the note was
    // collected. With no id, an uncollect request does nothing.
    val collectedId = activity.collectedNoteId
    if (isCollect) {
        // Only the collect path logs a click.
        Logger.viewClick(
            "page_note_detail",
            BlockEnum.NOTE_DETAIL_COLLECT.block,
            UTDataUtil.getArgsData(null, activity.noteId)
        )
        val newId = activity.viewModel.collectNote(activity.noteId)
        // A null id means collecting failed, so the state stays the same and no toast is shown.
        if (newId != null) {
            ToastUtils.showToast(Resource.getString(R.string.note_detail_collect_success))
            activity.collected = true
            activity.collectedNoteId = newId
            LiveEventBus.send(NoteCollectEvent(activity.noteId))
        }
    } else if (collectedId != null) {
        val result = activity.viewModel.unCollectNote(collectedId)
        if (result) {
            // The uncollect event carries the collected id, while the collect event carries the
            // note id.
            LiveEventBus.send(NoteUncollectEvent(collectedId))
            ToastUtils.showToast(Resource.getString(R.string.note_uncollect_success))
            activity.collected = false
            activity.collectedNoteId = null
        }
    }
}
