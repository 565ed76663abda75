/*
 * Finds the tv_order_status TextView in an OrderViewHolder's item view, asserting it is non-null.
 */
package com.tmall.campus.messager.chat

import android.widget.TextView
import com.tmall.campus.messager.R

class OrderViewHolderTvOrderStatus(private val holder: ChatAdapter.OrderViewHolder) : () -> TextView {
    override fun invoke() = holder.itemView.findViewById<TextView>(R.id.tv_order_status)!!
}
