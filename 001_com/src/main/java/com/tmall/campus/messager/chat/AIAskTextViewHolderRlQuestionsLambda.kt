/*
 * Looks up the rl_questions view in the AIAskTextViewHolder's item view on every invocation,
 * returning a RelativeLayout.
 */
package com.tmall.campus.messager.chat

import android.widget.RelativeLayout
import com.tmall.campus.messager.R

internal class AIAskTextViewHolderRlQuestionsLambda(
    private val holder: ChatAdapter.AIAskTextViewHolder
) : () -> RelativeLayout {
    override fun invoke(): RelativeLayout {
        return holder.itemView.findViewById(R.id.rl_questions)
    }
}
