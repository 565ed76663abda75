package com.tmall.campus.community.post.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.margin4
import com.tmall.campus.community.margin8

/** Gap after each fixed topic of the publisher's horizontal topic row. */
class UndeletableTopicItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = margin8
    }
}

/** Even gaps around the cells of the publisher's three-column picture grid. */
class PicItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(margin4, margin4, margin4, margin4)
    }
}
