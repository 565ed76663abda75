/*
 * Shows quick links in a grid RecyclerView, with header rows that span the whole row and content
 * cells a fifth of the screen wide. Callers load rows through setItems and register a URL callback
 * through setListener. Each row's nullable type picks its view holder, and null is treated as
 * content. When attached, the adapter wraps the grid's span lookup so headers fill the row.
 * Tapping a content cell passes its jump URL to the callback.
 */
package com.tmall.campus.home.main.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.home.R
import com.tmall.campus.home.main.bean.QuickLinkDetail.QuickLinkDetailInfo
import base.common.core.image.loadImage
import base.common.core.view.click
import base.common.core.screen.ScreenUtils

class QuickLinkAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Private copy of the rows: setItems swaps its contents, so later changes to the caller's list
     * are not seen.
     */
    private val items = mutableListOf<QuickLinkDetailInfo>()
    /**
     * Read only when a cell is tapped, so a listener set after binding still receives taps.
     */
    private var listener: ((String) -> Unit)? = null

    fun setItems(data: List<QuickLinkDetailInfo>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setListener(listener: ((String) -> Unit)) {
        this.listener = listener
    }

    /**
     * Type 0 inflates the header layout; any other type, not just CONTENT, gets a content cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) HeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_quick_link_header, parent, false)
        )else ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_quick_link_detail, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is HeaderViewHolder) {
            viewHolder.bind(items[position])
        }else if (viewHolder is ItemViewHolder){
            viewHolder.bind(items[position])
        }
    }

    /**
     * A row whose type is null is drawn as content.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type ?: CONTENT
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The RecyclerView must already use a GridLayoutManager when this adapter is attached, or
        // this cast throws.
        val manager = (recyclerView.layoutManager as GridLayoutManager)
        val adapter = recyclerView.adapter
        // Kept so that non-header positions still follow any span sizes set earlier; if there were
        // none, each takes one span.
        val lookup: GridLayoutManager.SpanSizeLookup? = manager.spanSizeLookup
        // Headers take the whole row; other items keep the previous span size
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                return if (adapter != null && adapter.getItemViewType(position) == HEADER) {
                    manager.spanCount
                } else (lookup?.getSpanSize(position) ?: 1)
            }
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivContent = itemView.findViewById<ImageView>(R.id.iv_content)
        val title = itemView.findViewById<TextView>(R.id.tv_title)

        fun bind(item: QuickLinkDetailInfo) {
            // Every content cell gets the same fixed width; for example, a 1080-pixel screen gives
            // 216-pixel cells.
            val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.width = itemWidth
            itemView.layoutParams = layoutParams
            // A null icon clears the previous image from a recycled view.
            val icon = item.icon
            if (icon != null) ivContent.loadImage(icon) else ivContent.setImageDrawable(null)
            title.text = item.title
            // Taps on rows without a jumpUrl do nothing.
            itemView.click {
                item.jumpUrl?.let { jumpUrl ->
                    listener?.invoke(jumpUrl)
                }
            }
        }

    }
    inner class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val title = itemView.findViewById<TextView>(R.id.tv_title)

        fun bind(item: QuickLinkDetailInfo) {
            title.text = item.title
        }
    }

    companion object {
        private const val HEADER = 0
        private const val CONTENT = 1
    }

    // Five items fit across the screen width
    private val itemWidth = ScreenUtils.getScreenWidth() / 5
}
