/*
 * Shows a flat list whose items are either section headers or tappable tool tiles, chosen by each
 * item's type field: type 1 gives a header and any other value gives a tile. getItemViewType maps
 * each item to a kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands
 * off to the matching bind method. Tapping a tile logs a view click and passes the item's jumpUrl
 * to onItemClickListener when that URL is present.
 */
package com.tmall.campus.ui.widget

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.SchoolToolsRightInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.UTDataUtil

class SchoolRightAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val data: MutableList<SchoolToolsRightInfo> = mutableListOf()
    /**
     * Receives a tile's jumpUrl. It is not called for tiles whose jumpUrl is null, and headers
     * have no click handler.
     */
    var onItemClickListener: ((String) -> Unit)? = null

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    }

    inner class ToolsDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clTool: ConstraintLayout = itemView.findViewById(R.id.cl_tool)
        val tvToolTitle: TextView = itemView.findViewById(R.id.tv_tool_title)
        val ivTool: ImageView = itemView.findViewById(R.id.iv_tool)
    }


    /**
     * Copies the given items into the adapter's own list and redraws everything, so header and
     * tile kinds are recomputed for every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<SchoolToolsRightInfo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_TITLE gets the tile layout, which keeps this method in
        // step with getItemViewType.
        return when (viewType) {
            TYPE_TITLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_school_right_title, parent, false)
                TitleViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_school_right, parent, false)
                ToolsDetailViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        // Checks the holder's class rather than the view type. The two always agree because
        // onCreateViewHolder built the holder from that type.
        when (holder) {
            is TitleViewHolder -> bindHeaderViewHolder(holder, position)
            is ToolsDetailViewHolder -> bindToolsDetailViewHolder(holder, position)
        }
    }

    override fun getItemCount(): Int = data.size
    /**
     * Only an exact match with TYPE_TITLE yields a header row. Any other type value, such as 0 or
     * 5, becomes TYPE_TOOLS_DETAIL.
     */
    override fun getItemViewType(position: Int): Int {
        return if ((data[position].type == TYPE_TITLE)) {
            TYPE_TITLE
        } else TYPE_TOOLS_DETAIL
    }

    fun bindHeaderViewHolder(holder: TitleViewHolder, position: Int) {
        holder.tvTitle.text = data[position].title
    }

    fun bindToolsDetailViewHolder(holder: ToolsDetailViewHolder, position: Int) {
        holder.tvToolTitle.text = data[position].name
        data[position].iconUrl?.let {
            holder.ivTool.load(it)
        }
        // The handler is replaced on each bind so that it refers to this row's position and item.
        holder.clTool.setOnThrottleClickListener {
            Logger.viewClick(
                "Page_Tools",
                BlockEnum.SCHOOL_TOOLS_RIGHT.block,
                UTDataUtil.getArgsData(position, data[position])
            )
            // The click is logged before this null check, so a tap on a tile without a jumpUrl is
            // still recorded.
            data[position].jumpUrl?.let {
                onItemClickListener?.invoke(it)
            }
        }
    }

    companion object {
        /**
         * Also the value compared with each item's type field, so the data must mark headers with
         * 1.
         */
        const val TYPE_TITLE = 1
        const val TYPE_TOOLS_DETAIL = 2
    }
}
