/*
 * Shows share channels as RecyclerView rows, each with an icon and a title, and sends taps on a
 * row to a caller-supplied callback. setData replaces the whole list and redraws every row, while
 * addData inserts one entry and notifies only that position. Each bind installs a throttled click
 * handler and an exposure callback that log to the same page and block. Both handlers read the
 * holder's adapter position when the event fires, not the position it was bound at.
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
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.bean.ShareResourceCode
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.ShareChannalEnum
import com.tmall.campus.ui.exposure.ExposureLayout
import com.tmall.campus.ui.exposure.IExposureCallback
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil

class ShareViewAdapter : RecyclerView.Adapter<ShareViewAdapter.ViewHolder>() {

    /**
     * Receives the tapped entry's type. While it is null, a tap is still logged but no callback
     * runs; setOnShareItemClickListener sets the same field.
     */
    var onItemClickListener: ((ShareChannalEnum) -> Unit)? = null
    /**
     * Owned by the adapter: setData copies the caller's entries in, so later edits to the caller's
     * list are not seen here.
     */
    private val data = mutableListOf<ShareResourceCode>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivShare: ImageView = itemView.findViewById(R.id.iv_share)
        val tvShareTitle: TextView = itemView.findViewById(R.id.tv_share_title)
        val clShare: ConstraintLayout = itemView.findViewById(R.id.cl_share)
        val exposureLayout:ExposureLayout = itemView.findViewById(R.id.exposureLayout)
    }

    /**
     * index must be within 0..size, or add throws before any notify. With 3 items, index 3 appends
     * and index 4 throws.
     */
    fun addData(data: ShareResourceCode, index: Int) {
        this.data.add(index, data)
        notifyItemInserted(index)
    }

    /**
     * An empty list clears the adapter. No per-item diff is computed, so every visible row is
     * rebound.
     */
    fun setData(data: List<ShareResourceCode>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnShareItemClickListener(listener: ((ShareChannalEnum) -> Unit)) {
        this.onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_share, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val data = data[position]
        // A null imageResId or title skips the setter, so a recycled row keeps whatever its
        // previous binding showed.
        data.imageResId?.let { holder.ivShare.setImageResource(it) }
        data.title?.let { holder.tvShareTitle.text = it }
        // The listener is replaced on every bind, so the captured entry always matches the row's
        // current data.
        holder.clShare.setOnThrottleClickListener {
            onItemClickListener?.invoke(data.type)
            Logger.viewClick(
                "Page_Share",
                BlockEnum.SHARE_CHANNEL.block,
                UTDataUtil.getArgsData(holder.adapterPosition, data)
            )
        }
        holder.exposureLayout.run {
            setShowRatio(0.5f)
            setTimeLimit(500)
            setExposureCallback(object : IExposureCallback {
                override fun show(duration: Long) {
                    // The entry's fields become a map first, so the viewId and duration set below
                    // overwrite any bean keys with those names.
                    val customData = BeanUtils.beanToMap(data).toMutableMap()
                    // viewId carries the row's current position, e.g. position 2 gives "tmindex2".
                    customData["viewId"] = "tmindex${holder.adapterPosition}"
                    customData["duration"] = duration.toString()

                    Logger.customExposure(
                        "Page_Share",
                        BlockEnum.SHARE_CHANNEL.block,
                        "",
                        customData
                    )
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
