/*
 * Resolves a text message's expression ImageView by looking up iv_expression in the holder's item
 * view each time it is invoked.
 */
package com.tmall.campus.messager.chat

import android.widget.ImageView
import com.tmall.campus.messager.R

class TextMessageExpressionFinder(private val holder: ChatAdapter.TextViewHolder) : Function0<ImageView> {
    override fun invoke(): ImageView {
        return holder.itemView.findViewById(R.id.iv_expression)
    }
}
