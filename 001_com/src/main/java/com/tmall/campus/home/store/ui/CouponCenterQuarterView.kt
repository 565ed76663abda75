/*
 * Shows one quarter-size coupon card. The layout is inflated into this view during construction,
 * and setData stores the coupon and writes its display amount into the value text through the bind
 * extension.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import framework.toolkit.app.home.store.ext.bind

/**
 * 四分之一卡片
 */
class CouponCenterQuarterView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {
    private lateinit var tvCouponValue: TextView
    private lateinit var priceView: TextView

    private var couponInfo: StoreOperateResourceCode.CouponCenterInfo? = null

    init {
        initView(context)
    }

    fun setData(data: StoreOperateResourceCode.CouponCenterInfo) {
        couponInfo = data
        bindCouponValue()
    }

    private fun bindCouponValue() {
        // A null displayAmount returns early, so the value text keeps whatever an earlier setData
        // on this view put there.
        val displayAmount = couponInfo?.displayAmount ?: return
        bind(tvCouponValue, displayAmount)
    }

    private fun initView(context: Context) {
        // Inflating with attachToRoot true returns this view, so findViewById inside apply finds
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.item_coupon_center_third_row, this, true).apply {
            tvCouponValue = findViewById(R.id.tv_coupon_value)
            priceView = findViewById(R.id.tv_price)
        }
    }
}
