/*
 * Looks up the pag_audio_play view in the AudioHolder's item view on every invocation, returning a
 * FixedPAGView.
 */
package com.tmall.campus.messager.chat

import com.tmall.campus.messager.R
import com.tmall.campus.ui.widget.FixedPAGView

internal class AudioHolderPagAudioPlayLambda(
    private val holder: ChatAdapter.AudioHolder
) : () -> FixedPAGView {
    override fun invoke(): FixedPAGView {
        return holder.itemView.findViewById(R.id.pag_audio_play)
    }
}
