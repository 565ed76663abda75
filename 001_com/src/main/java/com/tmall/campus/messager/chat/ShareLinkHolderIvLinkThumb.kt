/*
 * Looks up the iv_link_thumb ImageView in a ShareLinkHolder's item view each time it is invoked.
 */
package com.tmall.campus.messager.chat

import android.widget.ImageView
import com.tmall.campus.messager.R

class ShareLinkHolderIvLinkThumb(private val holder: ChatAdapter.ShareLinkHolder): () -> ImageView {
    override fun invoke(): ImageView {
        return holder.itemView.findViewById(R.id.iv_link_thumb)
    }
}
