/*
 * Looks up the iv_comment_like ImageView in the owner's itemView on every invocation.
 */
package com.tmall.campus.community.post.ui

import android.widget.ImageView
import com.tmall.campus.community.R

private class LikeIconLookup(private val owner: CommentItemView) : () -> ImageView {
    override fun invoke(): ImageView = owner.itemView.findViewById(R.id.iv_comment_like)
}
