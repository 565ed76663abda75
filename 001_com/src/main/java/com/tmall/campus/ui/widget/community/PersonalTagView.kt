/*
 * Shows a single non-scrolling row of tag chips and, when the row fills its parent's width, an
 * expand control that opens a BubbleView listing every tag. The init block inflates the layout and
 * wires the RecyclerView with its adapter and item decoration; setData then feeds the adapter and
 * binds the expand click. The expand control's visibility is recomputed inside the decoration's
 * onDrawOver, so it follows each draw pass rather than data changes alone. The isExpand flag links
 * the click handler to the bubble's dismiss listener, so no second bubble is shown while one is
 * open.
 */
package com.tmall.campus.ui.widget.community

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.BubbleView

/**
 * Title: PersonalTagView
 * Description:博主标签View
 */
class PersonalTagView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private var data = listOf<String>()
    private lateinit var rvTag: RecyclerView
    private lateinit var ivExpand: ImageView
    private lateinit var clExpand: ConstraintLayout
    private var bubbleView: BubbleView? = null
    private var adapter: PersonalTagAdapter? = null
    /**
     * Set to true when a bubble is shown and back to false when its dismiss callback runs. The
     * click handler ignores clicks while it is true.
     */
    private var isExpand = false

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_personal_tag, this, true).apply {
            rvTag = findViewById(R.id.rv_tag)
            ivExpand = findViewById(R.id.iv_expand)
            clExpand = findViewById(R.id.cl_expand)
            initRecyclerView()
        }
    }

    fun showBubbleView(data: List<String>) {
        // Each call replaces the previous click listener, so the bubble lists the data passed to
        // the latest setData.
        clExpand.setOnThrottleClickListener {
            if (isExpand) return@setOnThrottleClickListener
            Logger.viewClick("Page_zdz_homepage", BlockEnum.COMMUNITY_ITEM_MORE_TAGS.block)
            ivExpand.setImageResource(R.drawable.ic_expand_up)
            // Builds a new BubbleView for each opening, replacing the reference to the previous
            // one.
            bubbleView = BubbleView(context).setData(data)
            bubbleView?.show(
                ivExpand,
                Resource.getDimens(R.dimen.dp_12).toInt(),
                Resource.getDimens(R.dimen.dp_5).toInt()
            )
            isExpand = true
            bubbleView?.setOnBubbleDismissListener {
                ivExpand.setImageResource(R.drawable.ic_expand_down)
                isExpand = false
            }
        }
    }

    fun initRecyclerView() {
        adapter = PersonalTagAdapter()
        rvTag.isNestedScrollingEnabled = false
        // Returning false from canScrollHorizontally stops the user from scrolling the row, so
        // tags past the right edge cannot be scrolled into view.
        rvTag.layoutManager = object : LinearLayoutManager(rvTag.context, HORIZONTAL, false) {
            override fun canScrollHorizontally() = false
        }
        rvTag.adapter = adapter
        rvTag.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item except position 0 gets a dp_4 left gap, so three tags produce two
                // gaps.
                if (parent.getChildAdapterPosition(view) == 0) return
                outRect.left = Resource.getDimens(R.dimen.dp_4).toInt()
            }

            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDrawOver(c, parent, state)
                // Casts rvTag's parent to ViewGroup, which throws if the parent is of another
                // type.
                val parentWidth = (rvTag.parent as ViewGroup).width
                val rvWidth = rvTag.width
                isShowExpand(parentWidth, rvWidth)
            }

        })
    }

    fun setData(data: List<String>) {
        this.data = data
        adapter?.setData(data)
        showBubbleView(data)
    }

    fun isShowExpand(parentWidth: Int, rvWidth: Int) {
        // For example, a 300 px parent with a 300 px row shows the control, while a 250 px row
        // hides it.
        if (rvWidth >= parentWidth) {
            clExpand.visible()
        } else {
            clExpand.invisible()
        }
    }

    fun calculateVisibleItemsTotalWidth(layoutManager: LinearLayoutManager): Int {
        var totalWidth = 0

        // 获取第一个可见项的位置
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        // 获取最后一个可见项的位置
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        // 遍历可见项的位置并测量每个项的宽度
        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            // Counts only positions that have an attached holder; the others are skipped without
            // error.
            val viewHolder = rvTag.findViewHolderForAdapterPosition(i)
            viewHolder?.let {
                val view = it.itemView
                // Width is measured as UNSPECIFIED, so each item's measured width is its own
                // content width.
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val lp = view.layoutParams as RecyclerView.LayoutParams
                // Adds only the measured width and layout margins; the gaps from the item
                // decoration are not included in the total.
                val itemWidth = view.measuredWidth + lp.leftMargin + lp.rightMargin
                totalWidth += itemWidth
            }
        }

        return totalWidth
    }
}
