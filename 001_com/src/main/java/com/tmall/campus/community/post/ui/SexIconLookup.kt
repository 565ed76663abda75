/*
 * Looks up the iv_sex ImageView in the owner's itemView on every invocation.
 */
package com.tmall.campus.community.post.ui

import android.widget.ImageView
import com.tmall.campus.community.R

private class SexIconLookup(private val owner: CommentItemView) : () -> ImageView {
    override fun invoke(): ImageView = owner.itemView.findViewById(R.id.iv_sex)
}
