/*
 * Looks up the avatar_iv view in the given item view on every invocation, returning an ImageView.
 */
package com.tmall.campus.messager.chat

import android.view.View
import android.widget.ImageView
import com.tmall.campus.messager.R

internal class BaseChatViewHolderAvatarIvLambda(
    private val itemView: View
) : () -> ImageView {
    override fun invoke(): ImageView {
        return itemView.findViewById(R.id.avatar_iv)
    }
}
