/*
 * A two-coupon row: it inflates one layout with paired amount and receive views, then fills the
 * two amount texts from the first two entries of the list passed to setData. The list is copied
 * into couponList before binding, so binding reads only this view's own snapshot.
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
 * 2排模块
 */
class CCTwoQuarterRowView  @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /** 优惠金额TextView */
    private lateinit var tvCouponValueOne: TextView

    /** 优惠金额TextView */
    private lateinit var tvCouponValueTwo: TextView

    /** 领取TextView */
    private lateinit var tvReceiveOne: TextView

    /** 领取TextView */
    private lateinit var tvReceiveTwo: TextView

    /** 优惠券数据 */
    private val couponList = mutableListOf<CouponCenterInfo>()

    init {
        initView(context)
    }


    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_coupon_center_two_quarter_row, this, true)
        tvCouponValueOne = rootView.findViewById(R.id.tv_coupon_value_one)
        tvCouponValueTwo = rootView.findViewById(R.id.tv_coupon_value_two)
        tvReceiveOne = rootView.findViewById(R.id.tv_receive_one)
        tvReceiveTwo = rootView.findViewById(R.id.tv_receive_two)
    }

    /**
     * The list is cleared and refilled rather than replaced, so later changes to the caller's list
     * do not reach the view.
     */
    fun setData(data: List<CouponCenterInfo>) {
        couponList.clear()
        couponList.addAll(data)
        bindData()
    }

    private fun bindData() {
        // With fewer than two coupons nothing is bound and the old texts stay. Entries beyond the
        // second are ignored: a list of three binds indexes 0 and 1 only.
        if (couponList.size < 2) return
        val couponOne = couponList[0]
        val couponTwo = couponList[1]

        // Each amount is set on its own, so a null displayAmount on one coupon leaves only that
        // slot unchanged.
        couponOne.displayAmount?.let {
            tvCouponValueOne.setPriceText(it)
        }
        couponTwo.displayAmount?.let {
            tvCouponValueTwo.setPriceText(it)
        }
    }
}
