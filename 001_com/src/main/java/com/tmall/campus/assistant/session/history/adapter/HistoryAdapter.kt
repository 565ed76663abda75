/*
 * Renders one flat list that mixes time-group headers with history entries as two view types in a
 * RecyclerView. Item rows choose rounded or square backgrounds for themselves and their delete
 * button by checking whether the neighbouring rows are headers. Row and delete clicks go to
 * lambdas that the caller registers. removeItem resubmits a copy of the list without the removed
 * entry.
 */
package com.tmall.campus.assistant.session.history.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.session.history.bean.HistoryItem
import com.tmall.campus.assistant.session.history.bean.HistoryListItem
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.setOnThrottleClickListener

class HistoryAdapter : BaseQuickAdapter<HistoryListItem, RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    /**
     * Both listeners are read when a click happens, not when the row is bound. A listener set
     * after binding still receives clicks, and while a listener is null its clicks are ignored.
     */
    private var onDeleteClickListener: ((HistoryItem, Int) -> Unit)? = null
    private var onItemClickListener: ((HistoryItem) -> Unit)? = null
    fun setData(newData: List<HistoryListItem>) {
        submitList(newData)
    }

    /**
     * Out-of-range positions are ignored. Otherwise the current items are copied into a new
     * mutable list, one entry is removed, and the copy is submitted, so the current list is not
     * edited in place.
     */
    fun removeItem(position: Int) {
        if (position >= 0 && position < items.size) {
            val newList = items.toMutableList()
            newList.removeAt(position)
            submitList(newList)
        }
    }

    fun setOnItemClickListener(listener: (HistoryItem) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnDeleteClickListener(listener: (HistoryItem, Int) -> Unit) {
        onDeleteClickListener = listener
    }

    /**
     * Header maps to TYPE_HEADER, and any other value, including a null item, maps to TYPE_ITEM.
     */
    override fun getItemViewType(position: Int, list: List<HistoryListItem>): Int {
        return when (getItem(position)) {
            is HistoryListItem.Header -> TYPE_HEADER
            is HistoryListItem.Item -> TYPE_ITEM
            else -> TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than the two returned by getItemViewType throws, so a new row kind
        // must be added in both places.
        return when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_session_history_time, parent, false)
                HeaderViewHolder(view)
            }

            TYPE_ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_session_history, parent, false)
                ItemViewHolder(view)
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        item: HistoryListItem?
    ) {
        // A null item returns early and leaves the holder's previous content in place.
        item?:return

        // The casts depend on getItemViewType: a HeaderViewHolder is only created for Header
        // items, and every other item gets an ItemViewHolder.
        when (holder) {
            is HeaderViewHolder -> {
                val headerItem = item as HistoryListItem.Header
                holder.bind(headerItem.title)
            }
            is ItemViewHolder -> {
                val historyItem = item as HistoryListItem.Item
                holder.bind(historyItem.historyItem, position)
            }
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvHeaderTitle: TextView = itemView.findViewById(R.id.tv_header_title)

        fun bind(title: String) {
            tvHeaderTitle.text = title
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llContent: LinearLayout = itemView.findViewById(R.id.ll_content)
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        private val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        private val tvDelete: TextView = itemView.findViewById(R.id.tv_delete)
        fun bind(historyItem: HistoryItem, position: Int) {
            tvTitle.text = historyItem.title
            tvTime.text = historyItem.time
            // Example with [Header, A, B, Header, C]. A is the top of its group because the row
            // before it is a header. B is the bottom because the row after it is a header. C is
            // both, because a header comes before it and nothing comes after it, so C gets fully
            // rounded corners.
            if (isGroupTop(position) && isGroupBottom(position)) {
                itemView.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_white_8)
                tvDelete.setBackgroundResource(R.drawable.bg_red_r_8)
            } else if (isGroupTop(position)) {
                itemView.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_white_top_8)
                tvDelete.setBackgroundResource(R.drawable.bg_red_r_t_8)
            } else if (isGroupBottom(position)) {
                itemView.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_white_bottom_8)
                tvDelete.setBackgroundResource(R.drawable.bg_red_r_b_8)
            } else {
                itemView.setBackgroundColor(Color.WHITE)
                tvDelete.setBackgroundColor(Color.parseColor("#FF2842"))
            }

            llContent.setOnThrottleClickListener {
                onItemClickListener?.invoke(historyItem)
            }
            // The listener receives the position captured during this bind along with the item.
            tvDelete.setOnThrottleClickListener {
                onDeleteClickListener?.invoke(historyItem, position)
            }
        }
    }

    // 判断当前 Item 是否是当前时间组的顶部（即第一个）
    fun isGroupTop(position: Int): Boolean {
        // This relies on getItem returning null for an out-of-range index, as the null check in
        // isGroupBottom also assumes. At position 0 the previous item is null, and since null is
        // not a Header the method returns false.
        val prevItem = getItem(position - 1)
        // 如果前一个是 Header (时间标题)，说明是该组的顶部
        return prevItem is HistoryListItem.Header
    }

    // 判断当前 Item 是否是当前时间组的底部（即最后一个）
    fun isGroupBottom(position: Int): Boolean {
        // After the last row the next item is null, and that counts as the bottom of the group.
        val nextItem = getItem(position + 1)
        // 如果后一个是 Header，或者没有下一个了，说明是该组的底部
        return nextItem == null || nextItem is HistoryListItem.Header
    }
}
