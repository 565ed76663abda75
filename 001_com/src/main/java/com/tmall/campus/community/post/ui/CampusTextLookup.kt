/*
 * Looks up the tv_campus TextView in the owner's itemView on every invocation.
 */
package com.tmall.campus.community.post.ui

import android.widget.TextView
import com.tmall.campus.community.R

private class CampusTextLookup(private val owner: CommentItemView) : () -> TextView {
    override fun invoke(): TextView = owner.itemView.findViewById(R.id.tv_campus)
}
