/*
 * Shows one coupon pack in the compact third-row cell by inflating item_coupon_bag_third_row into
 * itself. setData stores the pack and binds the original price as the coupon value and the
 * formatted price right away.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponPack

import app.common.base.view.helper.formatString
import app.common.base.module.store.binding.bind

/**
 * 优惠券礼品包一行展示3个
 */
class CouponBagThirdRowView : ConstraintLayout {

    /**
     * Kept so bindData can read the pack handed to setData.
     */
    private var couponPack: CouponPack? = null

    private lateinit var tvCouponValue: TextView
    private lateinit var tvPrice: TextView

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
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.item_coupon_bag_third_row, this, true)
        tvCouponValue = rootView.findViewById(R.id.tv_coupon_value)
        tvPrice = rootView.findViewById(R.id.tv_price)
    }

    fun setData(couponPack: CouponPack) {
        this.couponPack = couponPack
        bindData()
    }

    /**
     * A null originalPrice or price is skipped, leaving that TextView's previous text unchanged.
     */
    private fun bindData() {
        couponPack?.originalPrice?.let {
            tvCouponValue.bind(it)
        }
        couponPack?.price?.let {
            // The price goes through the store_coupon_bag_price format string.
            tvPrice.text = formatString(R.string.store_coupon_bag_price, it)
        }
    }

}
