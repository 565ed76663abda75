/*
 * Adapts the share panel's callbacks to the note detail screen by forwarding image export and
 * community sharing to the activity.
 */
package com.tmall.campus.ainote.detail

import com.tmall.campus.and.share.ShareActionHandler

internal class ShareNoteActionHandler(
    private val activity: NoteDetailActivity,
) : ShareActionHandler {
    override fun onExportImage() = activity.exportImage()

    override fun onShareToCommunity() = activity.shareToCommunity()
}
