/*
 * Shows a coupon-center entry at half-row width with a receive button. setData stores the
 * CouponCenterInfo, and bindData puts its displayAmount on the value text and copies its linkUrl.
 * The receive click listener is set once at inflation and opens whatever linkUrl holds at tap time
 * through UrlRouter.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponCenterInfo

import app.common.base.view.setOnSafeClickListener
import app.common.base.module.store.binding.bind
import app.common.base.router.UrlRouter

/**
 * 优惠券中心半行展示
 */
class CouponCenterHalfRowView : ConstraintLayout {

    /**
     * Read on each tap of the receive button; while it is null, before setData or when the info
     * has no link, tapping does nothing.
     */
    private var linkUrl: String? = null

    private var couponCenterInfo: CouponCenterInfo? = null

    private lateinit var tvReceive: TextView
    private lateinit var tvCouponValue: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.item_coupon_center_half_row, this, true)
        tvReceive = rootView.findViewById(R.id.tv_receive)
        tvCouponValue = rootView.findViewById(R.id.tv_coupon_value)

        tvReceive.setOnSafeClickListener {
            linkUrl?.let {
                UrlRouter.open(context, it)
            }
        }
    }

    fun setData(couponCenterInfo: CouponCenterInfo) {
        this.couponCenterInfo = couponCenterInfo
        bindData()
    }

    private fun bindData() {
        // linkUrl is overwritten even with null, so a later setData without a link disables the
        // receive tap. A null displayAmount leaves the previous amount shown.
        couponCenterInfo?.let { info ->
            info.displayAmount?.let {
                tvCouponValue.bind(it)
            }
            linkUrl = info.linkUrl
        }
    }

}
