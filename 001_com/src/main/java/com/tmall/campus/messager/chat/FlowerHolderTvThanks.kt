/*
 * Looks up the tv_thanks TextView inside a FlowerHolder's item view each time it is invoked.
 */
package com.tmall.campus.messager.chat

import android.widget.TextView
import com.tmall.campus.messager.R

class FlowerHolderTvThanks(private val holder: ChatAdapter.FlowerHolder): () -> TextView{
    override fun invoke(): TextView {
        return holder.itemView.findViewById(R.id.tv_thanks)
    }
}
