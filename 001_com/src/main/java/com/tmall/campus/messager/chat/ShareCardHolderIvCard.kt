/*
 * Looks up the iv_card ImageView in a ShareCardHolder's item view each time it is invoked.
 */
package com.tmall.campus.messager.chat

import android.widget.ImageView
import com.tmall.campus.messager.R

class ShareCardHolderIvCard(private val holder: ChatAdapter.ShareCardHolder): () -> ImageView {
    override fun invoke(): ImageView {
        return holder.itemView.findViewById(R.id.iv_card)
    }
}
