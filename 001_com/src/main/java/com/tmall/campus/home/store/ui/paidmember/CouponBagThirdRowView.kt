/*
 * Shows one coupon-pack card for the three-column layout, built like the single-row view but
 * without a title. The layout is inflated and its two text views cached at construction. setData
 * then stores the CouponPack and binds it at once, where each non-null amount overwrites its text
 * and a null one leaves the previous text in place.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponPack
import core.app.base.ui.util.PriceTextFormatter
import core.app.base.home.store.ext.setAmountText

/**
 * 三列卡片
 */
class CouponBagThirdRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Null until setData runs, and bindData uses it as its only input.
     */
    private var couponPack: CouponPack? = null
    private lateinit var tvCouponValue: TextView
    private lateinit var tvPrice: TextView

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_coupon_bag_third_row, this)
        tvCouponValue = view.findViewById(R.id.tv_coupon_value)
        tvPrice = view.findViewById(R.id.tv_price)
    }

    /**
     * 设置UI数据
     */
    fun setData(data: CouponPack) {
        couponPack = data
        bindData()
    }

    private fun bindData() {
        couponPack?.let { data ->
            data.originalPrice?.let { tvCouponValue.setAmountText(it) }
            // The sale price is formatted through the store_coupon_bag_price resource, while the
            // original price above is passed as it is to setAmountText.
            data.price?.let { tvPrice.text = PriceTextFormatter.format(R.string.store_coupon_bag_price, it) }
        }
    }

}
