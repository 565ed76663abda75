/*
 * Shows one coupon-center coupon in the quarter-screen slot. The constructor inflates
 * item_coupon_center_third_row and caches its text views. setData then stores the CouponCenterInfo
 * and binds it at once, writing the display amount only when it is non-null, so a missing amount
 * leaves the previous text.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponCenterInfo
import core.app.base.home.store.ext.setAmountText

/**
 * 券中心 优惠券四分屏
 */
class CouponCenterQuarterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Null until setData runs; while it is null, bindData does nothing.
     */
    private var couponCenterInfo: CouponCenterInfo? = null
    private lateinit var tvCouponValue: TextView
    private lateinit var tvPrice: TextView

    init {
        initView(context)
    }

    /**
     * 设置UI数据
     */
    fun setData(data: CouponCenterInfo) {
        couponCenterInfo = data
        bindData()
    }

    private fun initView(context: Context) {
        // The layout is inflated with this view as root, so the lookups below find the row's views
        // inside it.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_coupon_center_third_row, this)
        tvCouponValue = view.findViewById(R.id.tv_coupon_value)
        tvPrice = view.findViewById(R.id.tv_price)
    }

    private fun bindData() {
        couponCenterInfo?.let { data ->
            data.displayAmount?.let { tvCouponValue.setAmountText(it) }
        }
    }
}
