/*
 * For each emitted playback state, renders speed and then duration on the activity, so both are
 * redrawn even when only one changed.
 */
package com.tmall.campus.ainote.detail

import kotlinx.coroutines.flow.FlowCollector

class SpeedAndDurationCollector(val activity: NoteDetailActivity) : FlowCollector<NotePlaybackState> {
    override suspend fun emit(value: NotePlaybackState) {
        activity.renderSpeed(value.speed)
        activity.renderDuration(value.durationMs)
    }
}
