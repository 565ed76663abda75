/*
 * Feeds coupon entries into a banner list built on BaseRecyclerAdapter. The data list drives the
 * count, which gains two extra positions once there is more than one coupon, and
 * PositionTypeResolver maps each adapter position using the data size. Each page is a full-size
 * LinearLayout wrapper whose content is rebuilt as a NonPaidCouponItemView on every bind.
 */
package com.tmall.campus.home.store.ui.nonpaidmember

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import app.campus.core.ui.util.PositionTypeResolver

class CouponBannerAdapter : BaseRecyclerAdapter<StoreOperateResourceCode.CommonCouponInfo>() {
    private val extraCount: Int = 2

    override fun getItemCount(): Int {
        // The padding applies only above one item: 3 coupons give 5 positions, while 1 coupon
        // gives 1 and an empty list gives 0.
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
        return ViewHolder(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onBindData(
        itemView: View,
        data: StoreOperateResourceCode.CommonCouponInfo,
        position: Int,
        realDataCount: Int
    ) {
        (itemView as? ViewHolder)?.setData(data)
    }

    inner class ViewHolder : LinearLayout {
        constructor(context: Context) : super(context, null, 0)

        fun setData(data: StoreOperateResourceCode.CommonCouponInfo) {
            // Clearing first keeps a reused wrapper from stacking the previous coupon's view under
            // the new one.
            removeAllViews()
            addView(
                NonPaidCouponItemView(context).apply {
                    layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setData(data)
                }
            )
        }
    }

}
