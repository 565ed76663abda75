/*
 * Looks up the content_tv TextView in a ServerTipHolder's item view each time it is invoked.
 */
package com.tmall.campus.messager.chat

import android.widget.TextView
import com.tmall.campus.messager.R

class ServerTipHolderContentTv(private val holder: ChatAdapter.ServerTipHolder): () -> TextView {
    override fun invoke(): TextView {
        return holder.itemView.findViewById(R.id.content_tv)
    }
}
