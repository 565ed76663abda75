/*
 * Single-choice row of text tags where one position is shown as selected, starting at index 0. A
 * tap or setSelectedIndex moves the selection and rebinds the old and new rows so their selected
 * state redraws. Only a tap reports the change through onSelectChanged.
 */
package com.tmall.campus.ainote

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.setOnThrottleClickListener

class GroupFilterAdapter : BaseQuickAdapter<String, GroupFilterAdapter.TagHolder>() {

    private var selectedIndex = 0
    var onSelectChanged: ((Int, String) -> Unit)? = null

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): TagHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_course_filter, parent, false)
        return TagHolder(view)
    }

    override fun onBindViewHolder(holder: TagHolder, position: Int, item: String?) {
        item ?: return
        holder.bind(item, position)
    }

    fun getSelectedIndex(): Int = selectedIndex

    fun setSelectedIndex(index: Int) {
        // Repeating the current index or passing one outside 0 until itemCount does nothing, e.g.
        // index 3 with three items is ignored.
        if (index == selectedIndex || index !in 0 until itemCount) return
        val previousIndex = selectedIndex
        selectedIndex = index
        notifyItemChanged(previousIndex)
        notifyItemChanged(index)
    }

    inner class TagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTag: TextView = itemView.findViewById(R.id.tv_tag)

        fun bind(item: String, position: Int) {
            tvTag.text = item
            tvTag.isSelected = position == selectedIndex
            tvTag.setOnThrottleClickListener {
                // position is the one captured when this row was bound, so tapping the tag that is
                // already selected does nothing.
                if (position == selectedIndex) return@setOnThrottleClickListener

                val previousIndex = selectedIndex
                selectedIndex = position
                notifyItemChanged(previousIndex)
                notifyItemChanged(position)
                onSelectChanged?.invoke(position, item)
            }
        }
    }
}
