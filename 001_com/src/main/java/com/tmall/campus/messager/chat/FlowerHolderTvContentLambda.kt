/*
 * Looks up the tv_content view in the FlowerHolder's item view on every invocation, returning a
 * TextView.
 */
package com.tmall.campus.messager.chat

import android.widget.TextView
import com.tmall.campus.messager.R

internal class FlowerHolderTvContentLambda(
    private val holder: ChatAdapter.FlowerHolder
) : () -> TextView {
    override fun invoke(): TextView {
        return holder.itemView.findViewById(R.id.tv_content)
    }
}
