/*
 * Shows scanned devices as list rows. The base adapter builds a holder for each row from
 * item_found_device and passes each non-null item to bindData. bindData fills in the image, name
 * and serial text, and wires the connect button to the constructor callback.
 */
package com.tmall.campus.ainote.device

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.bean.FoundDevice
import com.tmall.campus.ainote.bean.getSnTail
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.setOnThrottleClickListener
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.util.Resource

/**
 * 扫描到的可连接设备列表的适配器。
 */
class FoundDeviceAdapter(
    private val onConnectClick: (FoundDevice) -> Unit,
) : BaseQuickAdapter<FoundDevice, FoundDeviceAdapter.ViewHolder>() {

    /**
     * One image URL is shared by every row and is read only when a row is bound, so a change
     * appears only on rows bound afterwards. A null value loads an empty string over a transparent
     * placeholder.
     */
    var imageUrl: String? = null

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_found_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: FoundDevice?) {
        // A null item is skipped, so none of the row's views are updated.
        if (item == null) return
        holder.bindData(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivDevice: ImageView = itemView.findViewById(R.id.iv_device)
        private val tvDeviceName: TextView = itemView.findViewById(R.id.tv_device_name)
        private val tvDeviceSn: TextView = itemView.findViewById(R.id.tv_device_sn)
        private val tvConnect: TextView = itemView.findViewById(R.id.tv_connect)

        fun bindData(item: FoundDevice) {
            ivDevice.load(
                imageUrl ?: "",
                android.R.color.transparent,
                backgroundColor = com.tmall.campus.ui.R.color.color_E1E1E1
            )
            tvDeviceName.text = item.deviceName
            // When getSnTail returns null, the text is set to null and the serial line shows
            // nothing.
            tvDeviceSn.text = item.getSnTail()?.let {
                Resource.getString(R.string.note_device_sn_format, it)
            }
            // The listener is replaced on every bind, so a recycled row always connects the item
            // it currently shows.
            tvConnect.setOnThrottleClickListener {
                onConnectClick.invoke(item)
            }
        }
    }
}
