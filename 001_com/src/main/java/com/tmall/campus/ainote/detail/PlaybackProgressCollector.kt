/*
 * Hands every emitted playback state unchanged to the activity's renderPlaybackProgress method.
 */
package com.tmall.campus.ainote.detail

import kotlinx.coroutines.flow.FlowCollector

class PlaybackProgressCollector(val activity: NoteDetailActivity) : FlowCollector<NotePlaybackState> {
    override suspend fun emit(value: NotePlaybackState) {
        activity.renderPlaybackProgress(value)
    }
}
