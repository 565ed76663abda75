/*
 * Resolves a share-link item's content TextView by looking up tv_link_content in the holder's item
 * view on every call.
 */
package com.tmall.campus.messager.chat

import android.widget.TextView
import com.tmall.campus.messager.R

class ShareLinkContentFinder(private val holder: ChatAdapter.ShareLinkHolder) : Function0<TextView> {
    override fun invoke(): TextView {
        return holder.itemView.findViewById(R.id.tv_link_content)
    }
}
