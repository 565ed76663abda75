/*
 * Resolves a text message's content TextView by looking up content_tv in the holder's item view on
 * every call.
 */
package com.tmall.campus.messager.chat

import android.widget.TextView
import com.tmall.campus.messager.R

class TextMessageContentFinder(private val holder: ChatAdapter.TextViewHolder) : Function0<TextView> {
    override fun invoke(): TextView {
        return holder.itemView.findViewById(R.id.content_tv)
    }
}
