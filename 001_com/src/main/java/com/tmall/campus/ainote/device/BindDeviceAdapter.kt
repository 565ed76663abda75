/*
 * RecyclerView adapter that lists supported device types, each row showing an image, a name and
 * scan and search buttons. The base adapter passes each item to onBindViewHolder, which hands it
 * to the holder's bindData. Each button forwards the row's current item to the matching
 * constructor callback, so the screen knows which device type was picked.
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
import com.tmall.campus.ainote.bean.SupportDeviceTypeInfo
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R.color
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.setOnThrottleClickListener

class BindDeviceAdapter(
    private val onScanClick: (SupportDeviceTypeInfo) -> Unit, // 扫码回调（传递设备类型）
    private val onSearchClick: (SupportDeviceTypeInfo) -> Unit // 搜索回调（传递设备类型）
) : BaseQuickAdapter<SupportDeviceTypeInfo, BindDeviceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_bind_device, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: SupportDeviceTypeInfo?) {
        // A null item leaves the row's views untouched.
        item?.let {
            holder.bindData(it)
        }
    }

    /**
     * Inner so the holder can reach the adapter's callbacks; views are looked up once per holder,
     * not on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivDevice: ImageView = itemView.findViewById(R.id.iv_device)
        private val tvDeviceName: TextView = itemView.findViewById(R.id.tv_device_name)
        private val tvScan: TextView = itemView.findViewById(R.id.tv_scan)
        private val tvSearch: TextView = itemView.findViewById(R.id.tv_search)

        fun bindData(item: SupportDeviceTypeInfo) {
            // 绑定数据（图片加载和名称）
            ivDevice.load(item.mainImageUrl ?: "", android.R.color.transparent, backgroundColor = color.color_E1E1E1)
            tvDeviceName.text = item.templateName

            // 扫码按钮点击 → 传递当前设备类型
            tvScan.setOnThrottleClickListener {
                onScanClick(item) // 回调中包含当前item的设备类型信息
            }
            tvSearch.setOnThrottleClickListener {
                onSearchClick(item) // 回调中包含当前item的设备类型信息
            }
        }
    }
}
