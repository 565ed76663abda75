/*
 * Supplies coupon pages to a looping banner. With two or more coupons the item count is padded by
 * INCREASE_COUNT, getRealCount still reports the unpadded size, and each adapter position is
 * handed to BannerUtil.getRealPosition with the data size to pick a coupon. Each page is a
 * full-size LinearLayout wrapper that, on bind, swaps in a fresh GardenCouponItemView filled with
 * the coupon.
 */
package com.tmall.campus.home.store.garden

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.util.BannerUtil

class GardenCouponBannerAdapter : BaseRecyclerAdapter<StoreOperateResourceCode.CouponCenterInfo>() {

    override fun getRealCount(): Int = data.size

    // With more than one coupon, extra pages are added so the banner can loop
    override fun getItemCount(): Int {
        // Example: three coupons give 5 items, while one coupon gives 1 and an empty list gives 0,
        // with no padding.
        return if (data.size > 1) {
            data.size + INCREASE_COUNT
        } else data.size
    }

    override fun getRealPosition(position: Int): Int {
        return BannerUtil.getRealPosition(true, position, data.size)
    }

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        return ViewHolder(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * The safe cast means a view that is not a ViewHolder is left unbound.
     */
    override fun bindData(itemView: View, item: StoreOperateResourceCode.CouponCenterInfo, viewType: Int, position: Int) {
        (itemView as? ViewHolder)?.setData(item)
    }


    companion object {
        const val INCREASE_COUNT = 2
    }


    inner class ViewHolder(context: Context) :
        LinearLayout(context, null, 0) {

        fun setData(data: StoreOperateResourceCode.CouponCenterInfo) {
            // Clearing first keeps exactly one card per recycled holder; without it, rebinding
            // would stack cards.
            removeAllViews()
            addView(GardenCouponItemView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                setData(data)
            })
        }
    }
}
