/*
 * For each emitted position, marks the transcript as user-anchored, jumps the pager to page 0
 * without a smooth scroll, and then passes the position to seekKeepingPlayState.
 */
package com.tmall.campus.ainote.detail

import kotlinx.coroutines.flow.FlowCollector

class TranscriptSeekToStartCollector(val activity: NoteDetailActivity) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        activity.hasUserAnchoredTranscript = true
        // Switch back to the first page before seeking
        activity.viewPager.setCurrentItem(0, false)
        activity.seekKeepingPlayState(value)
    }
}
