/*
 * Draws a sticky section title over a grid of school tools, where each item's numeric string tag
 * names its section, and reports section changes through a callback. onDrawOver reads the first
 * visible item, draws that item's title at the list's padded top and shifts it up as the first row
 * of a section scrolls off. When the tag of that item differs from the shared currentTag, the tag
 * is stored and passed as an Int to the listener set with setCheckListener. getItemOffsets adds a
 * bottom gap to the items of the last row of the final tag's group. The layout manager must be a
 * GridLayoutManager.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.SchoolToolsRightInfo
import com.tmall.campus.ui.util.Resource

/**
 * 校务Item悬浮头分割线
 */
class ItemHeaderDecoration(context: Context, datas: List<SchoolToolsRightInfo>) : RecyclerView.ItemDecoration() {

    /**
     * Receives the tag, parsed to Int, of the section at the top, and only when that tag changes.
     */
    private var rightItemCheckListener: ((Int) -> Unit)? = null

    /**
     * Indexed by adapter position, so it must match the adapter's items one to one; setData swaps
     * it without triggering a redraw.
     */
    private var rightList = datas

    /**
     * 30dp in pixels, truncated to Int: the header's height and the distance over which it is
     * pushed off.
     */
    private val mTitleHeight =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, context.resources.displayMetrics).toInt()

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    companion object{
        // Shared by every instance and kept across them; starting at "0" means a first section
        // tagged "0" fires no callback.
        var currentTag = "0"
    }

    fun setCheckListener(listener: (Int) -> Unit) {
        rightItemCheckListener = listener
    }

    /**
     * Returns this so that calls can be chained.
     */
    fun setData(mDatas: List<SchoolToolsRightInfo>): ItemHeaderDecoration {
        this.rightList = mDatas
        return this
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (rightList.isEmpty()) return
        // Both casts succeed only with a GridLayoutManager, which also extends
        // LinearLayoutManager.
        val spanSizeLookup = (parent.layoutManager as GridLayoutManager).spanSizeLookup
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        var childAt: View? = null
        val spanSize = spanSizeLookup?.getSpanSize(findFirstVisibleItemPosition)
        // With no view holder at that position, such as during a data change, nothing is drawn.
        val viewHolder = parent.findViewHolderForLayoutPosition(findFirstVisibleItemPosition)
        if (viewHolder != null) {
            childAt = viewHolder.itemView
        }
        if (childAt != null) {
            val tag: String
            var canMove = false
            // Looks up to four items past the first visible one; items beyond the end of
            // rightList count as a different tag.
            if (TextUtils.equals(
                    rightList[findFirstVisibleItemPosition].tag,
                    rightList.getOrNull(findFirstVisibleItemPosition + 1)?.tag
                ) &&
                TextUtils.equals(
                    rightList[findFirstVisibleItemPosition].tag,
                    rightList.getOrNull(findFirstVisibleItemPosition + 2)?.tag
                ) &&
                TextUtils.equals(
                    rightList[findFirstVisibleItemPosition].tag,
                    rightList.getOrNull(findFirstVisibleItemPosition + 3)?.tag
                ) &&
                TextUtils.equals(
                    rightList[findFirstVisibleItemPosition].tag,
                    rightList.getOrNull(findFirstVisibleItemPosition + 4)?.tag
                )
            ) {
                tag = rightList[findFirstVisibleItemPosition].tag
            } else {
                tag = rightList[findFirstVisibleItemPosition].tag
                // The header moves only when a single-span item is at the top and its bottom edge
                // is above the header's height. With mTitleHeight 90, top -50 and height 70, the
                // bottom is 20, so the canvas moves by 20 - 90 = -70 and the header slides up with
                // the row.
                if (spanSize != null && spanSize == 1 && childAt.height + childAt.top < mTitleHeight) {//获取与父顶部的距离
                    canvas.save()//先save再偏移,restore后恢复
                    canMove = true
                    canvas.translate(0F, (childAt.height + childAt.top - mTitleHeight).toFloat())
                }
            }
            drawHeader(parent, findFirstVisibleItemPosition, canvas)
            if (canMove) {
                canvas.restore()//restore,这个是用来恢复画布内容的(以save 和 restore 方法来比较画布(canvas)里面的图层, 就是指保存canvas的当前变换、剪切(clip)等信息，然后在用restore恢复)
            }
            if (!TextUtils.equals(tag, currentTag)) {
                currentTag = tag
                // Tags must be decimal integer strings; any other text throws
                // NumberFormatException here.
                val checkedIndex = tag.toInt()
                rightItemCheckListener?.invoke(checkedIndex)
            }
        }
    }

    /**
     * Inflates a new header view on every frame and draws it without adding it to the hierarchy,
     * so it has to be measured and laid out by hand first.
     */
    private fun drawHeader(parent: RecyclerView, position: Int, canvas: Canvas) {
        val view = mInflater.inflate(R.layout.item_school_right_title, parent, false)
        val tv = view.findViewById<TextView>(R.id.tv_title)
        tv.text = rightList[position].title
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        view.layoutParams = layoutParams
        val widthSpec: Int
        // WRAP_CONTENT caps the width at the parent's width inside its padding, MATCH_PARENT fills
        // that width exactly, and a fixed width is used as is.
        widthSpec = when (layoutParams.width) {
            ViewGroup.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.makeMeasureSpec(
                parent.width - parent.paddingLeft - parent.paddingRight,
                View.MeasureSpec.AT_MOST
            )
            ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(
                parent.width - parent.paddingLeft - parent.paddingRight,
                View.MeasureSpec.EXACTLY
            )
            else -> View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY)
        }
        val heightSpec: Int
        heightSpec = when (layoutParams.height) {
            ViewGroup.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.makeMeasureSpec(
                parent.height - parent.paddingTop - parent.paddingBottom,
                View.MeasureSpec.AT_MOST
            )
            ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(
                parent.height - parent.paddingTop - parent.paddingBottom,
                View.MeasureSpec.EXACTLY
            )
            else -> View.MeasureSpec.makeMeasureSpec(mTitleHeight, View.MeasureSpec.EXACTLY)
        }
        view.measure(widthSpec, heightSpec)
        // Placed at the parent's padded top-left; any translation comes from the canvas that
        // onDrawOver moved.
        view.layout(
            parent.paddingLeft,
            parent.paddingTop,
            parent.paddingLeft + view.measuredWidth,
            parent.paddingTop + view.measuredHeight
        )
        view.draw(canvas)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // 获取当前View的索引
        val itemPosition = parent.getChildAdapterPosition(view)
        try {
            // When rightList is empty this throws, and the catch leaves outRect unchanged.
            val lastTag = rightList.reversed()[0].tag
            val lastList = mutableListOf<SchoolToolsRightInfo>()
            for (item in rightList) {
                if (item.tag == lastTag) {
                    lastList.add(item)
                }
            }
            // lastList holds the title row plus the tools, so the last row has
            // (lastList.size - 2) % 4 + 1 tools; e.g. 10 items whose last tag has 6 entries gives
            // 10 - 1 - 0 = 9, so only position 9 gets the bottom gap; 5 entries give positions 6-9.
            val index = rightList.size - 1 - (lastList.size - 2) % 4
            // Positions past rightList's end get no gap, which covers an adapter that is longer
            // than the data or a NO_POSITION of -1.
            if (itemPosition < rightList.size && index <= itemPosition) {
                // 预留最后一行
                outRect.bottom = Resource.getDimens(R.dimen.dp_24).toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
