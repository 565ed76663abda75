/*
 * Shows a group coupon's name and price in an inflated layout with its own background, and on
 * click logs the tap under the group-coupons block and opens the coupon's own jumpUrl. It does not
 * ask StoreOperationMapper for a URL. initView runs during construction and wires the views and
 * listener. setData then stores the coupon and refreshes the texts, and the listener reads that
 * stored coupon on each tap.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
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

class WholeLineGroupCouponItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
): ConstraintLayout(context, attrs, defStyle) {

    /**
     * Both are assigned in initView from init, so they are ready before setData can run.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvCouponValue: TextView

    private var data: StoreOperateResourceCode.CommonCouponInfo? = null

    fun setData(data: StoreOperateResourceCode.CommonCouponInfo) {
        this.data = data
        // Passes the non-null argument directly, so updateView needs no null check on the coupon
        // itself.
        updateView(data)
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_wholeline_group_coupon, this, true)
        view.background = Resource.getDrawable(R.drawable.bg_whole_line_group_coupon)
        tvTitle = view.findViewById(R.id.tv_title)
        tvCouponValue = view.findViewById(R.id.tv_coupon_value)
        view.setOnThrottleClickListener {
            // The stored coupon is read at tap time, so the latest setData wins; before any
            // setData the log gets null args and nothing opens.
            Logger.viewClick("Page_Home", BlockEnum.STOREMODULE_GROUP_COUPONS.block, data?.let { UTDataUtil.getArgsData(null, it) })
            data?.jumpUrl?.let { view.openUrl(it) }
        }
    }

    private fun updateView(data: StoreOperateResourceCode.CommonCouponInfo) {
        // Each text is shown when its field is present and hidden when null, so reused items don't
        // keep stale values.
        if (null != data.name) {
            tvTitle.visible()
            tvTitle.text = data.name
        } else {
            tvTitle.gone()
        }

        if (null != data.couponPrice) {
            tvCouponValue.visible()
            tvCouponValue.text = data.couponPrice
        } else {
            tvCouponValue.gone()
        }
    }
}
