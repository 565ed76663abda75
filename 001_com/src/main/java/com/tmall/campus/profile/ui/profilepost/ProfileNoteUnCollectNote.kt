/*
 * Removes a note from the collection through AINoteRepository. On success it broadcasts
 * NoteUncollectEvent, shows a toast and drops the item from the fragment's adapter; on a null or
 * unsuccessful response it only shows a failure toast.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.campus.ainote.R as AiNoteR
import com.tmall.campus.ainote.api.AINoteRepository
import com.tmall.campus.ainote.bean.AINoteItem
import com.tmall.campus.ainote.bean.NoteUncollectEvent
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

private fun ProfileNoteFragment.unCollectNote(item: AINoteItem) {
    launch(Dispatchers.Main) {
        // Uses item.id rather than noteId; a null id ends the call silently.
        val id = item.id ?: return@launch
        val response = AINoteRepository.unCollectNote(id)
        if (response != null && response.isSuccessful) {
            // The fragment's NoteUncollectEvent observer matches this id against each item's id
            // field.
            LiveEventBus.send(NoteUncollectEvent(id), false)
            ToastUtils.showToast(Resource.getString(AiNoteR.string.note_uncollect_success))
            noteListAdapter.remove(item)
        } else {
            ToastUtils.showToast(Resource.getString(AiNoteR.string.note_operate_failed))
        }
    }
}
