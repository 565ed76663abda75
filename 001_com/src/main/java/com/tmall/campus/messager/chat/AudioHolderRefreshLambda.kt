/*
 * Replays the holder's audio through the adapter's onAudioClick with this holder, doing nothing
 * while currentAudioPath is null.
 */
package com.tmall.campus.messager.chat

internal class AudioHolderRefreshLambda(
    private val holder: ChatAdapter.AudioHolder,
    private val adapter: ChatAdapter
) : () -> Unit {
    override fun invoke() {
        holder.currentAudioPath?.let { adapter.onAudioClick(it, holder) }
    }
}
