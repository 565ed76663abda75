/*
 * Function object that finds the content_iv ImageView in an ImageViewHolder, throwing if it is
 * absent.
 */
package com.tmall.campus.messager.chat

import android.widget.ImageView
import com.tmall.campus.messager.R

class ImageViewHolderContentIv(private val holder: ChatAdapter.ImageViewHolder) : () -> ImageView {
    override fun invoke() = holder.itemView.findViewById<ImageView>(R.id.content_iv)!!
}
