/*
 * Finds the cl_flower view inside the comment item's itemView each time it is invoked.
 */
package com.tmall.campus.community.post.ui

import android.view.View
import com.tmall.campus.community.R

private class ClFlowerLookup(private val view: CommentItemView) : Function0<View> {
    override fun invoke(): View {
        return view.itemView.findViewById(R.id.cl_flower)
    }
}
