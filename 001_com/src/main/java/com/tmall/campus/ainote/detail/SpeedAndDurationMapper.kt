/*
 * Reduces a playback state to a pair of its speed and durationMs.
 */
package com.tmall.campus.ainote.detail

internal object SpeedAndDurationMapper : (NotePlaybackState) -> Pair<Float, Long> {
    override fun invoke(state: NotePlaybackState): Pair<Float, Long> {
        return state.speed to state.durationMs
    }
}
