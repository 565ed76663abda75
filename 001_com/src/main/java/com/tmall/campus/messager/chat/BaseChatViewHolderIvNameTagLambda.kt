/*
 * Looks up iv_name_tag in the given item view, returning null when that layout lacks it.
 */
package com.tmall.campus.messager.chat

import android.view.View
import android.widget.ImageView
import com.tmall.campus.messager.R

internal class BaseChatViewHolderIvNameTagLambda(
    private val itemView: View
) : () -> ImageView? {
    override fun invoke(): ImageView? {
        return itemView.findViewById(R.id.iv_name_tag)
    }
}
