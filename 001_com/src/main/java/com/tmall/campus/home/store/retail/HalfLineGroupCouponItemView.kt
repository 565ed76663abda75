/*
 * Shows one coupon of a retail-mode group as a small card with its name and price, and opens the
 * coupon's link when tapped. The constructor inflates the layout into this view, finds the two
 * text views, sets the background and installs the click handler, all once. setData stores the
 * coupon and redraws from it. The click handler reads the stored coupon only at tap time, so a tap
 * before setData logs with null args and opens nothing.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.visible

/**
 * 小店运营中心-零售模式-多个券结构的子view
 */
class HalfLineGroupCouponItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(
    context, attrs, defStyle
) {

    private val rootView: View

    private val tvCouponValue: TextView
    private val tvTitle: TextView

    /**
     * Null until setData. Both updateView and the click handler read it.
     */
    private var data: StoreOperateResourceCode.CommonCouponInfo? = null

    init {
        // Because attachToRoot is true, inflate returns the root passed in, so rootView is this
        // view itself and the background below lands on it.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_halfline_group_coupon, this, true)

        tvCouponValue = rootView.findViewById(R.id.tv_coupon_value)
        tvTitle = rootView.findViewById(R.id.tv_title)

        rootView.background = Resource.getDrawable(R.drawable.bg_halfline_group_coupon)

        rootView.setOnThrottleClickListener {
            Logger.viewClick(
                "Page_Home", BlockEnum.STOREMODULE_GROUP_COUPONS.block, data?.let { UTDataUtil.getArgsData(null, it) }
            )
            data?.jumpUrl?.let {
                rootView.openUrl(it)
            }
        }
    }

    fun setData(data: StoreOperateResourceCode.CommonCouponInfo) {
        this.data = data

        updateView()
    }

    private fun updateView() {
        // Each text view is hidden when its field is null and shown otherwise. An empty string
        // still counts as present.
        data?.let { data ->
            data.name?.also {
                visible(tvTitle)
                tvTitle.text = it
            } ?: gone(tvTitle)

            data.couponPrice?.also {
                visible(tvCouponValue)
                tvCouponValue.text = it
            } ?: gone(tvCouponValue)

        }
    }
}
