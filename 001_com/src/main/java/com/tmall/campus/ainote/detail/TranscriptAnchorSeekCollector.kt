/*
 * For each emitted position, marks the transcript as user-anchored and then passes the position to
 * the activity's seekKeepingPlayState.
 */
package com.tmall.campus.ainote.detail

import kotlinx.coroutines.flow.FlowCollector

class TranscriptAnchorSeekCollector(val activity: NoteDetailActivity) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        activity.hasUserAnchoredTranscript = true
        activity.seekKeepingPlayState(value)
    }
}
