/*
 * Shows quick links as a grid in which some rows are full-width section titles and the rest are
 * icon tiles. setData swaps in a new list. Each entry's own type then picks the layout in
 * onCreateViewHolder and the bind call in onBindViewHolder. onAttachedToRecyclerView makes title
 * rows span the whole grid, and it needs a GridLayoutManager, or its cast throws. Tapping a tile
 * hands that entry's jumpUrl to the listener set by setOnItemClickListener.
 */
package com.tmall.campus.home.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import com.tmall.campus.home.R
import com.tmall.campus.home.main.bean.QuickLinkDetail
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.utils.DeviceUtils

/**
 * Desc: 快捷链接
 */
class QuickLinkAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Only used to divide the screen width for itemWidth; the grid's real column count is the
         * layout manager's spanCount.
         */
        const val SPAN_COUNT = 5
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private var onItemClickListener: ((String) -> Unit)? = null

    private val data: MutableList<QuickLinkDetail.QuickLinkDetailInfo> = mutableListOf()

    /**
     * Worked once at construction, e.g. a 1080 px screen gives 216 px per tile.
     */
    val itemWidth: Int = DeviceUtils.getScreenWidth() / SPAN_COUNT


    fun setData(data: List<QuickLinkDetail.QuickLinkDetailInfo>) {
        this.data.clear()
        this.data.addAll(data)
        // Every row is rebound, since no finer change notice is sent.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (String) -> Unit) {
        onItemClickListener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_quick_link_header, parent, false))
        } else {
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_quick_link_detail, parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is HeaderViewHolder) {
            viewHolder.updateHeaderView(data[position])
        } else if (viewHolder is ItemViewHolder) {
            viewHolder.updateItemView(data[position])
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only 0 gives a header; any other value falls to the else branch of onCreateViewHolder
        // and shows as a tile.
        return data[position].type ?: TYPE_ITEM
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        val adapter = recyclerView.adapter

        // The earlier lookup is kept so that rows which are not headers still get its span size.
        val spanSizeLookup = layoutManager.spanSizeLookup

        // Header rows take the full row width, other items keep the previous span size
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // An item whose type is null falls back to TYPE_ITEM in getItemViewType.
                return if (adapter != null && adapter.getItemViewType(position) == TYPE_HEADER) {
                    layoutManager.spanCount
                } else {
                    // Falls back to one column when no earlier lookup exists.
                    spanSizeLookup?.getSpanSize(position) ?: 1
                }
            }
        }
    }

    inner class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)

        fun updateHeaderView(item: QuickLinkDetail.QuickLinkDetailInfo) {
            tvTitle.text = item.title
        }

    }

    inner class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val ivContent: ImageView = itemView.findViewById(R.id.iv_content)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)

        fun updateItemView(item: QuickLinkDetail.QuickLinkDetailInfo) {
            // Forcing the width makes tiles share the row equally, whatever their content.
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            params.width = itemWidth
            itemView.layoutParams = params

            val icon = item.icon
            // Clearing stops a recycled view from showing the icon it had before.
            if (icon != null) ivContent.load(icon) else Glide.with(ivContent).clear(ivContent)
            tvTitle.text = item.title

            // The listener is set again on every bind, so it always uses the current item, and a
            // null jumpUrl does nothing.
            itemView.setOnThrottleClickListener {
                item.jumpUrl?.let { onItemClickListener?.invoke(it) }
            }
        }

    }

}
