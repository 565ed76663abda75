package com.tmall.campus.home.main.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.home.main.adapter.HomeItemListAdapter

/**
 * The home list: a vertical list of modules whose last module (the commodity feed) holds its own
 * paging list. When the parent can scroll no further down, remaining scroll goes to that child list.
 */
class HomeParentRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    fun initLayoutManager(context: Context) {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
    }

    /** Puts a small gap under every module except the commodity feed at the end. */
    fun initItemOffset() {
        val gap = (8 * resources.displayMetrics.density).toInt()
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                val position = parent.getChildAdapterPosition(view)
                val count = parent.adapter?.itemCount ?: 0
                outRect.bottom = if (position in 0 until count - 1) gap else 0
            }
        })
    }

    /** Scrolls so that the commodity feed module sits at the top. */
    fun locateToCommodity() {
        val position = (adapter as? HomeItemListAdapter)?.getCommodityHolderPosition() ?: return
        if (position < 0) return
        (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
            ?: scrollToPosition(position)
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        return (nestedScrollAxes and View.SCROLL_AXIS_VERTICAL) != 0
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // While the parent can still scroll down, it takes the upward finger moves first.
        if (dy > 0 && canScrollVertically(1)) {
            scrollBy(0, dy)
            consumed[1] = dy
            return
        }
        super.onNestedPreScroll(target, dx, dy, consumed)
    }
}
