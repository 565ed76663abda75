/*
 * A single-row coupon-center card: it inflates its layout once at construction, then fills a title
 * and an amount from one CouponCenterInfo each time setData is called. setData keeps the coupon
 * and immediately calls bindData, so the view always shows the most recently supplied coupon.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponCenterInfo
import core.common.app.home.store.views.setPriceText

/**
 * 单排模块
 */
class CCSingleItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /** 优惠金额TextView */
    private lateinit var tvCouponValue: TextView

    /** 标题TextView */
    private lateinit var tvTitle: TextView

    /** 领取TextView */
    private lateinit var tvReceive: TextView

    /** 优惠券数据 */
    private var couponInfo: CouponCenterInfo? = null


    init {
        initView(context)
    }


    private fun initView(context: Context) {
        // With attachToRoot true, the inflated children are added under this ConstraintLayout and
        // rootView is this view itself, so the lookups below search its own children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_coupon_center_single_row, this, true)
        tvTitle = rootView.findViewById(R.id.tv_title)
        tvReceive = rootView.findViewById(R.id.tv_receive)
        tvCouponValue = rootView.findViewById(R.id.tv_coupon_value)
    }

    fun setData(data: CouponCenterInfo) {
        this.couponInfo = data
        bindData()
    }

    /**
     * A null name or displayAmount skips that field. The TextView then keeps whatever it showed
     * before, which matters if the view is reused for another coupon.
     */
    private fun bindData() {
        couponInfo?.let {
            it.name?.let { name ->
                tvTitle.text = name
            }

            it.displayAmount?.let { amount ->
                tvCouponValue.setPriceText(amount)
            }
        }
    }
}
