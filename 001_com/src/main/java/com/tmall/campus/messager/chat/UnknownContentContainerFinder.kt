/*
 * Resolves the unknown-type message's content container by looking up content_container in the
 * holder's item view on every call.
 */
package com.tmall.campus.messager.chat

import android.view.View
import com.tmall.campus.messager.R

class UnknownContentContainerFinder(private val holder: ChatAdapter.UnknownViewHolder) : Function0<View> {
    override fun invoke(): View {
        return holder.itemView.findViewById(R.id.content_container)
    }
}
