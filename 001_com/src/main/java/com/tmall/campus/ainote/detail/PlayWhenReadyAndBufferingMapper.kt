/*
 * Reduces a playback state to a pair of its playWhenReady and buffering flags.
 */
package com.tmall.campus.ainote.detail

internal object PlayWhenReadyAndBufferingMapper : (NotePlaybackState) -> Pair<Boolean, Boolean> {
    override fun invoke(state: NotePlaybackState): Pair<Boolean, Boolean> {
        return state.playWhenReady to state.buffering
    }
}
