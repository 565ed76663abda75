/*
 * Shows each OrderResponses item as one row of a RecyclerView through BaseQuickAdapter.
 * onCreateViewHolder inflates the row layout, and the holder looks up its views once.
 * onBindViewHolder passes each non-null item to bindData, which sets every view on the row. Rows
 * are recycled, so each bind has to overwrite the time, status, icon, device, mode, address and
 * both amounts.
 */
package com.tmall.campus.messager.service.order

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.messager.R
import com.tmall.campus.messager.service.api.OrderDetailStatus
import com.tmall.campus.messager.service.api.OrderResponses
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.util.Resource

class OrderListAdapter : BaseQuickAdapter<OrderResponses, OrderListAdapter.OrderViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): OrderViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false)
        return OrderViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int, item: OrderResponses?) {
       // A null item leaves the holder untouched, so a recycled row would still show the order
       // bound to it before.
       item?.let { holder.bindData(it) }
    }

    /**
     * Holds the row's view references, found when the holder is constructed, so binding does not
     * search the layout again.
     */
    inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCreateTime: TextView = itemView.findViewById(R.id.tv_create_time)
        val tvOrderStatus: TextView = itemView.findViewById(R.id.tv_order_status)
        val ivProductIcon: ImageView = itemView.findViewById(R.id.iv_product_icon)
        val tvDeviceType: TextView = itemView.findViewById(R.id.tv_device_type)
        val tvWorkMode: TextView = itemView.findViewById(R.id.tv_work_mode)
        val tvAddress: TextView = itemView.findViewById(R.id.tv_address)
        val tvOrderAmount: TextView = itemView.findViewById(R.id.tv_order_amount)
        val tvPayAmount: TextView = itemView.findViewById(R.id.tv_pay_amount)

        @SuppressLint("SetTextI18n")
        fun bindData(order: OrderResponses) {
            tvCreateTime.text = order.isvOrderCreateTime
            setOrdersStatus(order.orderDetailStatus)
            setProductIcon(order.washDeviceType)
            // A missing description or resource number becomes an empty string, so a description
            // of "Dryer" with no number shows "Dryer " with a trailing space.
            tvDeviceType.text = "${order.washDeviceTypeDesc ?: ""} ${order.isvResNo ?: ""}"
            tvWorkMode.text = order.workModeName
            tvAddress.text = buildAddressText(order)
            // The amount strings are shown exactly as received, after the currency unit text, and
            // are not formatted here. A null total shows "0.00".
            tvOrderAmount.text = Resource.getString(com.tmall.campus.ui.R.string.yuan_unit) + "${order.totalAmountYuan ?: "0.00"}"
            // Fall back to the total amount when no actual payment amount is given
            var payAmount = order.actualPaymentAmountYuan
            // For example, a null actual amount with a total of "12.50" shows "12.50", and both
            // null show "0.00". Any actual amount that is present is shown, even if it differs
            // from the total.
            if (payAmount == null) {
                payAmount = order.totalAmountYuan ?: "0.00"
            }
            tvPayAmount.text = Resource.getString(com.tmall.campus.ui.R.string.yuan_unit) + payAmount
        }

        fun setOrdersStatus(orderDetailStatus: String?) {
            // OrderDetailStatus.getMsg turns the status code into display text, and a null code is
            // passed to it unchanged.
            val status = OrderDetailStatus.getMsg(orderDetailStatus)
            tvOrderStatus.text = status
        }

        fun setProductIcon(deviceType: String?) {
            // An unlisted or null device type clears the icon, so a recycled row does not
            // keep the previous order's icon.
            when (deviceType) {
                "BATHING_MACHINE"->ivProductIcon.setImageResource(R.drawable.ic_bathing_m)
                "DRINKING_MACHINE"->ivProductIcon.setImageResource(R.drawable.ic_drink_m)
                "SHOE_CLEAN_MACHINE"->ivProductIcon.setImageResource(R.drawable.ic_shoe_clean_m)
                "HAIR_DRIER_MACHINE"->ivProductIcon.setImageResource(R.drawable.ic_hair_dry_m)
                "DRY_MACHINE"->ivProductIcon.setImageResource(R.drawable.ic_dry_m)
                "WASHING_MACHINE"->ivProductIcon.setImageResource(R.drawable.ic_washing_m)
                else->ivProductIcon.setImageDrawable(null)
            }
        }

        fun buildAddressText(order: OrderResponses): String{
            // Kotlin string templates write null fields as the text "null". The parts after the
            // bar are joined with no separator, so "B3", "2F" and "201" give "B32F201".
            return "${order.campusAreaInfoName} | ${order.buildingName}${order.floorName}${order.address}"
        }

    }
}
