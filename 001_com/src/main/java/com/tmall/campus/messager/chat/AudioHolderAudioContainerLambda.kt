/*
 * Looks up the comment_audio_view view in the AudioHolder's item view on every invocation,
 * returning it as View.
 */
package com.tmall.campus.messager.chat

import android.view.View
import com.tmall.campus.messager.R

internal class AudioHolderAudioContainerLambda(
    private val holder: ChatAdapter.AudioHolder
) : () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById(R.id.comment_audio_view)
    }
}
