/*
 * Looks up the chat_time_tv view in the given item view on every invocation, returning a TextView.
 */
package com.tmall.campus.messager.chat

import android.view.View
import android.widget.TextView
import com.tmall.campus.messager.R

internal class BaseChatViewHolderChatTimeTvLambda(
    private val itemView: View
) : () -> TextView {
    override fun invoke(): TextView {
        return itemView.findViewById(R.id.chat_time_tv)
    }
}
