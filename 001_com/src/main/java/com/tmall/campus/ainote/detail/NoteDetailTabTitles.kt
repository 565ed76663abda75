/*
 * Gives the three detail tab labels in order (transcript, smart note, chapter), reading the
 * strings again on every call.
 */
package com.tmall.campus.ainote.detail

import com.tmall.campus.ainote.R
import com.tmall.campus.ui.util.Resource

internal val noteDetailTabTitles: () -> List<String> = {
    listOf(
        Resource.getString(R.string.note_detail_tab_transcript),
        Resource.getString(R.string.note_detail_tab_smart_note),
        Resource.getString(R.string.note_detail_tab_chapter),
    )
}
