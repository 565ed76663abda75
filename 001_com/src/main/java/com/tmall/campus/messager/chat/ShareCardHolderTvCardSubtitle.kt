/*
 * Looks up the tv_card_subtitle TextView in a ShareCardHolder's item view each time it is invoked.
 */
package com.tmall.campus.messager.chat

import android.widget.TextView
import com.tmall.campus.messager.R

class ShareCardHolderTvCardSubtitle(private val holder: ChatAdapter.ShareCardHolder): () -> TextView {
    override fun invoke(): TextView {
        return holder.itemView.findViewById(R.id.tv_card_subtitle)
    }
}
