/*
 * Shows one coupon from a coupon pack as a single row. The constructor inflates the row layout
 * into this view and caches its three text views, and setData stores the CouponPack and binds it
 * at once. Binding writes only the non-null fields, so a null name, original price or price leaves
 * that text view showing what it showed before, including values from an earlier setData call.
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
 * 券包主页 - 单个券（一行）View
 */
class CouponBagSingleItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Holds the last data passed to setData, which bindData reads; while it is null, binding does
     * nothing.
     */
    private var couponPack: CouponPack? = null
    private lateinit var tvCouponValue: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvPrice: TextView

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with this view as root attaches the row layout directly, so the findViewById
        // lookups below must run after it.
        val view = LayoutInflater.from(context).inflate(R.layout.item_coupon_bag_single_row, this)
        tvCouponValue = view.findViewById(R.id.tv_coupon_value)
        tvTitle = view.findViewById(R.id.tv_title)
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
            data.itemShowName?.let { tvTitle.text = it }
            // The original price goes to the coupon value view, and the sale price goes to the
            // price view through the store_coupon_bag_price string resource.
            data.originalPrice?.let { tvCouponValue.setAmountText(it) }
            data.price?.let { tvPrice.text = PriceTextFormatter.format(R.string.store_coupon_bag_price, it) }
        }
    }
}
