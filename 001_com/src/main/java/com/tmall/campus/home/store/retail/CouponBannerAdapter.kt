/*
 * Feeds CommonCouponInfo items to a banner and picks a row view for each item by its type.
 * getRealCount reports the true size, while getItemCount adds two positions once there is more
 * than one item. getRealPosition maps adapter positions back to data indices through BannerUtil.
 * Each page is a ViewHolder that fills its parent and swaps in a fresh row view whenever it is
 * bound.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.tmall.campus.home.store.StoreOperateResourceCode.CommonCouponInfo
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.util.BannerUtil

class CouponBannerAdapter : BaseRecyclerAdapter<CommonCouponInfo>() {

    private val INCREASE_COUNT = 2

    override fun getRealCount(): Int = data.size

    override fun getRealPosition(position: Int) =
        BannerUtil.getRealPosition(true, position, data.size)

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        return ViewHolder(parent.context).also {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * A single or empty list gets no extra positions; for example, three coupons report five
     * positions.
     */
    override fun getItemCount(): Int = if (data.size > 1) data.size + INCREASE_COUNT else data.size

    override fun bindData(
        itemView: View,
        item: CommonCouponInfo,
        viewType: Int,
        position: Int
    ) {
        (itemView as? ViewHolder)?.setData(item)
    }

    inner class ViewHolder(context: Context) :
        LinearLayout(context) {

        fun setData(bean: CommonCouponInfo) {
            // The old row view is removed so a rebound page holds only one row.
            removeAllViews()
            // Only the exact "GROUP_BUY" type gets the whole-line group view; every other type,
            // null included, gets the takeaway view.
            val view = if (bean.type == "GROUP_BUY") {
                WholeLineGroupCouponItemView(context).apply {
                    layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setData(bean)
                }
            } else {
                TakeawayCouponItemView(context).apply {
                    layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setData(bean)
                }
            }

            addView(view)
        }
    }
}
