/*
 * Each collect starts a fresh collection of upstream and wraps the given collector, so every value
 * passes through playbackStateOf.
 */
package com.tmall.campus.ainote.detail

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaybackStateMapFlow(val upstream: Flow<Any?>, val activity: NoteDetailActivity) : Flow<NotePlaybackState> {
    override suspend fun collect(collector: FlowCollector<NotePlaybackState>) =
        upstream.collect(PlaybackStateMapCollector(collector, activity))
}
