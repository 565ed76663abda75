/*
 * Looks up the iv_audio_wave view in the AudioHolder's item view on every invocation, returning an
 * ImageView.
 */
package com.tmall.campus.messager.chat

import android.widget.ImageView
import com.tmall.campus.messager.R

internal class AudioHolderIvAudioWaveLambda(
    private val holder: ChatAdapter.AudioHolder
) : () -> ImageView {
    override fun invoke(): ImageView {
        return holder.itemView.findViewById(R.id.iv_audio_wave)
    }
}
