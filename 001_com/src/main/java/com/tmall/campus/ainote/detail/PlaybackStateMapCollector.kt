/*
 * Serves as the collector that PlaybackStateMapFlow passes upstream, and it receives untyped
 * values.
 */
package com.tmall.campus.ainote.detail

import kotlinx.coroutines.flow.FlowCollector

// Maps each upstream playback state through the activity before passing it on
class PlaybackStateMapCollector(
    private val collector: FlowCollector<NotePlaybackState>,
    val activity: NoteDetailActivity,
) : FlowCollector<Any?> {
    /**
     * Upstream must emit only NotePlaybackState values, because any other value, null included,
     * makes the cast throw.
     */
    override suspend fun emit(value: Any?) = collector.emit(activity.playbackStateOf(value as NotePlaybackState))
}
