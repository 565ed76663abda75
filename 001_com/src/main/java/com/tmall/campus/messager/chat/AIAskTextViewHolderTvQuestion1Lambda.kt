/*
 * Looks up the tv_question1 view in the AIAskTextViewHolder's item view on every invocation,
 * returning a TextView.
 */
package com.tmall.campus.messager.chat

import android.widget.TextView
import com.tmall.campus.messager.R

internal class AIAskTextViewHolderTvQuestion1Lambda(
    private val holder: ChatAdapter.AIAskTextViewHolder
) : () -> TextView {
    override fun invoke(): TextView {
        return holder.itemView.findViewById(R.id.tv_question1)
    }
}
