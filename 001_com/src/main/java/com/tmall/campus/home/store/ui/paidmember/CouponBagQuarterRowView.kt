/*
 * A quarter-width coupon-pack card with the same binding as the half-row card but its own layout
 * resource. setData stores the CouponPack and binds it at once: originalPrice fills the amount
 * text, and price is formatted through PriceTextFormatter into the price label.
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

class CouponBagQuarterRowView @JvmOverloads constructor(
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
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_coupon_bag_quarter_row, this, true)
        tvCouponValue = rootView.findViewById(R.id.tv_coupon_value)
        tvPrice = rootView.findViewById(R.id.tv_price)
    }

    fun setData(data: CouponPack) {
        this.couponPack = data
        bindData()
    }

    private fun bindData() {
        couponPack?.let {
            // The amount text shows originalPrice. A null value skips the update, so stale text
            // can remain on reuse.
            it.originalPrice?.let { displayAmount ->
                tvCouponValue.setPriceText(displayAmount)
            }

            // The price label is built from a string resource plus the price, and only when the
            // price is non-null.
            it.price?.let { price ->
                tvPrice.text = PriceTextFormatter.format(R.string.store_coupon_bag_price,price)
            }
        }
    }
}
