/*
 * Feeds membership-price items into a banner list on BaseRecyclerAdapter, with the same count
 * padding and PositionTypeResolver mapping as the coupon and discount banner adapters. Unlike
 * them, it uses NonPaidMembershipGoodsItemView itself as the page, with no wrapper, so binding
 * just passes the item to that view.
 */
package com.tmall.campus.home.store.ui.nonpaidmember

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import app.campus.core.ui.util.PositionTypeResolver

class MembershipGoodsBannerAdapter : BaseRecyclerAdapter<StoreOperateResourceCode.MembershipPriceItem>() {
    private val extraCount: Int = 2

    override fun getItemCount(): Int {
        // Two extra positions are added only for two or more items; for example, 2 items give 4.
        return if (data.size > 1) {
            data.size + extraCount
        } else {
            data.size
        }
    }

    override fun getRealDataCount(): Int {
        return data.size
    }

    override fun getRealPosition(position: Int): Int {
        return PositionTypeResolver.getBannerPositionType(true, position, data.size)
    }

    override fun inflateItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        return NonPaidMembershipGoodsItemView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onBindData(
        itemView: View,
        data: StoreOperateResourceCode.MembershipPriceItem,
        position: Int,
        realDataCount: Int
    ) {
        (itemView as? NonPaidMembershipGoodsItemView)?.setData(data)
    }
}
