/*
 * Resolves a shared post's author TextView by looking up tv_post_avatar in the holder's item view
 * on every call.
 */
package com.tmall.campus.messager.chat

import android.widget.TextView
import com.tmall.campus.messager.R

class SharePostAuthorFinder(private val holder: ChatAdapter.SharePostHolder) : Function0<TextView> {
    override fun invoke(): TextView {
        return holder.itemView.findViewById(R.id.tv_post_avatar)
    }
}
