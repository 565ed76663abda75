/*
 * Looks up tv_comment in the owner's itemView on every invocation, typed as SpannableTextView
 * through findViewById's generic return.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.community.R
import com.tmall.campus.utils.textview.SpannableTextView

private class CommentTextLookup(private val owner: CommentItemView) : () -> SpannableTextView {
    override fun invoke(): SpannableTextView = owner.itemView.findViewById(R.id.tv_comment)
}
