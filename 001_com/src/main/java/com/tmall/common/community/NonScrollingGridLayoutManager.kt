/*
 * A grid layout manager whose canScrollVertically always returns false, so the RecyclerView never
 * scrolls vertically.
 */
package com.tmall.common.community

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

/**
 * 禁用纵向滚动的 GridLayoutManager
 */
class NonScrollingGridLayoutManager(context: Context, spanCount: Int) :
    GridLayoutManager(context,spanCount) {

    override fun canScrollVertically(): Boolean {
        return false
    }
}
