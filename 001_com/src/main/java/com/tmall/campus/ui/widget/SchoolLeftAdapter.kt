/*
 * Shows a list of titles in which the row at currentPosition is drawn red with a visible mark and
 * every other row is drawn grey. setData replaces the rows and setLeftPosition moves the highlight
 * from outside. A tap logs a view click, moves the highlight and calls the listener only when the
 * selection changed. Every change redraws all rows.
 */
package com.tmall.campus.ui.widget

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.SchoolToolsLeftInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.visible

class SchoolLeftAdapter : RecyclerView.Adapter<SchoolLeftAdapter.ViewHolder>() {
    private val data: MutableList<SchoolToolsLeftInfo> = mutableListOf()
    /**
     * Index of the highlighted row, starting at 0. It is never checked against the list size, so a
     * value outside the list highlights no row.
     */
    var currentPosition: Int = 0
    /**
     * Receives the newly selected index. It fires only when a tap lands on a different row, never
     * from setLeftPosition.
     */
    var onItemClickListener: ((position: Int) -> Unit)? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val ivMark: ImageView = itemView.findViewById(R.id.iv_mark)
    }

    /**
     * Moves the highlight without calling onItemClickListener. All rows are redrawn because both
     * the old row and the new row change appearance.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setLeftPosition(position: Int) {
        this.currentPosition = position
        notifyDataSetChanged()
    }

    /**
     * Copies the given rows into the adapter's own list, so later edits to the caller's list show
     * only after another setData.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<SchoolToolsLeftInfo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_school_left, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Both branches set the colour and the mark because recycled holders keep their earlier
        // state. For example, a holder that showed row 0 selected and is reused for row 3 must be
        // reset to grey.
        if (currentPosition == position) {
            holder.tvTitle.setTextColor(Resource.getColor(R.color.color_FF2842))
            holder.ivMark.visible()
        } else {
            holder.tvTitle.setTextColor(Resource.getColor(R.color.color_666666))
            holder.ivMark.gone()
        }
        holder.tvTitle.text = data[position].title
        // The click handler is reattached on every bind so that it refers to this row's position.
        itemClickEvent(holder, position)
    }

    fun itemClickEvent(holder: ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            Logger.viewClick(
                "Page_Tools",
                BlockEnum.SCHOOL_TOOLS_LEFT.block,
                UTDataUtil.getArgsData(position, data[position])
            )
            // Only notify the listener when the selection actually changes
            if (currentPosition != position) {
                // currentPosition is updated before the listener runs, so a callback that reads it
                // sees the new selection.
                currentPosition = position
                onItemClickListener?.invoke(position)
            }
            // Runs even when the same row is tapped again, so that case still redraws every row.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = data.size

    fun setOnLeftItemClickListener(listener: (position: Int) -> Unit) {
        onItemClickListener = listener
    }
}
