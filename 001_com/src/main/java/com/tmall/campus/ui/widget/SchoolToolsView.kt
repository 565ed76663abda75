package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.bean.SchoolToolsLeftInfo
import com.tmall.campus.ui.bean.SchoolToolsRightInfo

/**
 * The campus tools page: categories on the left, on the right each category's title row followed
 * by its tools. Tapping a category scrolls the right list to its title; tapping a tool reports its
 * jump link. Right rows carry the index of their category in [SchoolToolsRightInfo.tag].
 */
class SchoolToolsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var onItemClick: ((String) -> Unit)? = null
    private val leftData = mutableListOf<SchoolToolsLeftInfo>()
    private val rightData = mutableListOf<SchoolToolsRightInfo>()
    private var selectedLeft = 0
    private val density = resources.displayMetrics.density

    private val leftList = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = LeftAdapter()
    }
    private val rightList = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = RightAdapter()
    }

    init {
        orientation = HORIZONTAL
        addView(leftList, LayoutParams((96 * density).toInt(), LayoutParams.MATCH_PARENT))
        addView(rightList, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    fun setOnSchoolToolsItemClickListener(listener: ((String) -> Unit)?) {
        onItemClick = listener
    }

    fun setLeftData(data: List<SchoolToolsLeftInfo>?) {
        leftData.clear()
        leftData.addAll(data.orEmpty())
        selectedLeft = 0
        leftList.adapter?.notifyDataSetChanged()
    }

    fun setRightData(data: List<SchoolToolsRightInfo>?) {
        rightData.clear()
        rightData.addAll(data.orEmpty())
        rightList.adapter?.notifyDataSetChanged()
    }

    private fun selectLeft(position: Int) {
        selectedLeft = position
        leftList.adapter?.notifyDataSetChanged()
        // Right rows are tagged with the input index of their category; titles come first.
        val target = rightData.indexOfFirst { it.tag == position.toString() }
        if (target >= 0) {
            (rightList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(target, 0)
        }
    }

    private fun textView(): TextView = TextView(context).apply {
        val pad = (12 * density).toInt()
        setPadding(pad, pad, pad, pad)
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    private inner class LeftAdapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(textView())
        override fun getItemCount() = leftData.size
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val tv = holder.itemView as TextView
            tv.text = leftData[position].title
            tv.isSelected = position == selectedLeft
            tv.setOnClickListener { selectLeft(holder.bindingAdapterPosition) }
        }
    }

    private inner class RightAdapter : RecyclerView.Adapter<Holder>() {
        override fun getItemViewType(position: Int) = rightData[position].type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            if (viewType == TYPE_TITLE) return Holder(textView())
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val size = (32 * density).toInt()
            row.addView(ImageView(context), LayoutParams(size, size))
            row.addView(textView().apply { layoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) })
            return Holder(row)
        }

        override fun getItemCount() = rightData.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val info = rightData[position]
            val view = holder.itemView
            if (view is TextView) {
                view.text = info.title
                return
            }
            val row = view as LinearLayout
            val icon = row.getChildAt(0) as ImageView
            val iconUrl = info.iconUrl?.takeIf { it.isNotBlank() }
            if (iconUrl != null) icon.load(iconUrl) else Glide.with(icon).clear(icon)
            (row.getChildAt(1) as TextView).text = info.title
            row.setOnClickListener { info.jumpUrl?.let { onItemClick?.invoke(it) } }
        }
    }

    companion object {
        const val TYPE_TITLE = 1
    }
}
