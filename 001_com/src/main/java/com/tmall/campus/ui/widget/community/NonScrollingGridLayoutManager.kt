/*
 * Lays out items in a grid while reporting that it cannot scroll vertically, so the RecyclerView
 * using it does not scroll vertically.
 */
package com.tmall.campus.ui.widget.community

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class NonScrollingGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
