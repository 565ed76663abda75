/*
 * Feeds limited-time activity items into a banner list on BaseRecyclerAdapter. It pads the count
 * by EXTRA_COUNT when there is more than one item and maps positions through PositionTypeResolver
 * using the data size. Each page is a vertical, horizontally centred LinearLayout. On bind it
 * drops its old child and adds one goods view chosen by the item's type.
 */
package com.tmall.campus.home.store.ui.nonpaidmember

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import app.campus.core.ui.util.PositionTypeResolver

class DiscountGoodsBannerAdapter : BaseRecyclerAdapter<StoreOperateResourceCode.LimitedTimeActivityItem>() {
    companion object {
        const val EXTRA_COUNT = 2
    }

    override fun getItemCount(): Int {
        // For example, 4 items give 6 positions, while 0 or 1 item gives exactly that count.
        if (data.size > 1) return data.size + EXTRA_COUNT
        return data.size
    }

    override fun getRealDataCount(): Int {
        return data.size
    }

    override fun getRealPosition(position: Int): Int {
        return PositionTypeResolver.getBannerPositionType(true, position, data.size)
    }

    override fun inflateItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        return ViewHolder(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onBindData(
        itemView: View,
        data: StoreOperateResourceCode.LimitedTimeActivityItem,
        position: Int,
        realDataCount: Int
    ) {
        (itemView as? ViewHolder)?.setData(data)
    }

    inner class ViewHolder : LinearLayout {
        /**
         * Runs after the LinearLayout super constructor, so every wrapper stacks its child
         * vertically and centres it horizontally.
         */
        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }

        constructor(context: Context) : super(context, null, 0)

        fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
            removeAllViews()
            // Only the exact type "ITEM" selects NonPaidSOGoodsItemView; any other value, null
            // included, falls to NonPaidFRGoodsItemView.
            if (data.type == "ITEM") {
                addView(
                    NonPaidSOGoodsItemView(context).apply {
                        setData(data)
                    }
                )
            } else {
                addView(
                    NonPaidFRGoodsItemView(context).apply {
                        setData(data)
                    }
                )
            }
        }
    }
}
