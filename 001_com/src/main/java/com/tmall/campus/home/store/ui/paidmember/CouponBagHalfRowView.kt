/*
 * A half-width coupon-pack card built from one CouponPack: it inflates its layout at construction,
 * and setData stores the pack and binds it right away. The pack's originalPrice goes into the
 * amount text, and its price is passed through PriceTextFormatter with a string resource to build
 * the price label.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponPack
import core.common.app.ui.util.PriceTextFormatter
import core.common.app.home.store.views.setPriceText

class CouponBagHalfRowView  @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /** 优惠金额TextView */
    private lateinit var tvCouponValue: TextView

    /** 价格TextView */
    private lateinit var tvPrice: TextView

    /** 优惠券数据 */
    private var couponPack: CouponPack? = null


    init {
        initView(context)
    }


    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_coupon_bag_half_row, this, true)
        tvCouponValue = rootView.findViewById(R.id.tv_coupon_value)
        tvPrice = rootView.findViewById(R.id.tv_price)
    }

    fun setData(data: CouponPack) {
        this.couponPack = data
        bindData()
    }

    private fun bindData() {
        couponPack?.let {
            // originalPrice, not a discount amount, fills tvCouponValue. If it is null, the
            // previous value stays.
            it.originalPrice?.let { displayAmount ->
                tvCouponValue.setPriceText(displayAmount)
            }

            // The price is only formatted when it is present. A null price leaves the earlier
            // label untouched.
            it.price?.let { price ->
                tvPrice.text = PriceTextFormatter.format(R.string.store_coupon_bag_price,price)
            }
        }
    }
}
