/*
 * Resolves a shared post's image ImageView by looking up iv_post_image in the holder's item view
 * on every call.
 */
package com.tmall.campus.messager.chat

import android.widget.ImageView
import com.tmall.campus.messager.R

class SharePostImageFinder(private val holder: ChatAdapter.SharePostHolder) : Function0<ImageView> {
    override fun invoke(): ImageView {
        return holder.itemView.findViewById(R.id.iv_post_image)
    }
}
