/*
 * Looks up the tv_duration view in the AudioHolder's item view on every invocation, returning a
 * TextView.
 */
package com.tmall.campus.messager.chat

import android.widget.TextView
import com.tmall.campus.messager.R

internal class AudioHolderTvDurationLambda(
    private val holder: ChatAdapter.AudioHolder
) : () -> TextView {
    override fun invoke(): TextView {
        return holder.itemView.findViewById(R.id.tv_duration)
    }
}
