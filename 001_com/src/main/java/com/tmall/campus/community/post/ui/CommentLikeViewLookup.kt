/*
 * Looks up the comment_like_ll container under the item's itemView whenever invoked, returning it
 * as a plain View.
 */
package com.tmall.campus.community.post.ui

import android.view.View
import com.tmall.campus.community.R

private class CommentLikeViewLookup(private val view: CommentItemView) : Function0<View> {
    override fun invoke(): View {
        return view.itemView.findViewById(R.id.comment_like_ll)
    }
}
