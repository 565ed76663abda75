/*
 * Horizontal LinearLayoutManager that, after every layout pass, sets each laid-out child's width
 * to the screen width divided by LINE_COUNT, so that many recent expressions fit across the
 * screen.
 */
package com.tmall.campus.ui.expression

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecentlyLayoutManager(context: Context) :
    LinearLayoutManager(context, HORIZONTAL, false) {

    private val count = ExpressionManager.LINE_COUNT
    private val displayMetrics = context.resources.displayMetrics

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        // Each item takes an equal share of the screen width
        val w = displayMetrics.widthPixels / count
        for (i in 0 until childCount) {
            val itemView = getChildAt(i)
            val params = itemView!!.layoutParams as RecyclerView.LayoutParams
            params.width = w
            itemView.layoutParams = params
        }
    }

    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }
}
