/*
 * Forwards every emitted playback state to the activity's renderPlayButton, with one call per
 * emission.
 */
package com.tmall.campus.ainote.detail

import kotlinx.coroutines.flow.FlowCollector

class PlayButtonStateCollector(val activity: NoteDetailActivity) : FlowCollector<NotePlaybackState> {
    override suspend fun emit(value: NotePlaybackState) {
        activity.renderPlayButton(value)
    }
}
