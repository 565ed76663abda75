/*
 * Shows one coupon-center coupon as a half-width row with a receive button. Construction inflates
 * the layout, caches the two text views and wires the button click once. setData then stores the
 * CouponCenterInfo and binds its display amount, skipping a null amount so the earlier text stays.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponCenterInfo
import core.app.base.router.Navigator
import core.app.base.ui.bindClick
import core.app.base.home.store.ext.setAmountText

/**
 * 券中心 优惠券半行
 */
class CouponCenterHalfRowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private var couponCenterInfo: CouponCenterInfo? = null
    /**
     * The click handler reads this when tapped, so the value it holds at tap time is the one
     * opened; when it is null the tap does nothing.
     */
    private var jumpUrl: String? = null
    private lateinit var tvReceive: TextView
    private lateinit var tvCouponValue: TextView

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
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_coupon_center_half_row, this)
        tvReceive = view.findViewById(R.id.tv_receive)
        tvCouponValue = view.findViewById(R.id.tv_coupon_value)

        // The handler is set once here rather than in bindData, so rebinding with new data never
        // adds more listeners.
        tvReceive.bindClick { jumpUrl?.let { Navigator.open(context, it) } }
    }

    private fun bindData() {
        // Nothing is bound until setData has stored data.
        couponCenterInfo?.let { data ->
            data.displayAmount?.let { tvCouponValue.setAmountText(it) }
            jumpUrl = data.jumpUrl
        }
    }

}
