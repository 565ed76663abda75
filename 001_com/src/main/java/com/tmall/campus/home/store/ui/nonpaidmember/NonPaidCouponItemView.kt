/*
 * Shows one coupon card by inflating item_nonpaid_coupon into itself, caching its four text views
 * and filling them from a CommonCouponInfo. setData stores the coupon before binding, so the click
 * handler set up once in initViews reads whichever coupon is current at click time. The coupon's
 * type decides both the texts shown and which configured action a tap runs.
 */
package com.tmall.campus.home.store.ui.nonpaidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import app.campus.core.ui.click
import app.campus.core.ui.gone
import app.campus.core.ui.visible
import app.campus.core.ui.util.ColorResolver
import app.campus.core.module.action.ActionTextConfig
import app.campus.core.module.action.handler.LayoutDimens

class NonPaidCouponItemView : ConstraintLayout {
    private lateinit var tvCouponValue: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvBtnText: TextView
    private var data: StoreOperateResourceCode.CommonCouponInfo? = null

    fun setData(data: StoreOperateResourceCode.CommonCouponInfo?) {
        this.data = data
        bindData(data)
    }

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    /**
     * The shorter constructors delegate here, so initViews always runs before setData can be
     * called and the lateinit views are set by then.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.item_nonpaid_coupon, this, true)
        tvCouponValue = rootView.findViewById(R.id.tv_coupon_value)
        tvPrice = rootView.findViewById(R.id.tv_price)
        tvTitle = rootView.findViewById(R.id.tv_title)
        tvBtnText = rootView.findViewById(R.id.tv_btn_text)
        rootView.click {
            // Only type "PACK" uses the pack action; every other type, and a card with no data
            // yet, uses the coupon center action.
            val layoutItem = if (data?.type == "PACK") {
                ActionTextConfig.getCommonCouponPackActionTextLayoutItem()
            } else {
                ActionTextConfig.getCommonCouponCenterActionTextLayoutItem()
            }
            // If the config returns no layout item, the tap does nothing.
            layoutItem?.let {
                LayoutDimens.click(rootView, layoutItem)
            }
        }
    }

    private fun bindData(data: StoreOperateResourceCode.CommonCouponInfo?) {
        // Null data skips all binding and leaves the previous texts and visibility in place.
        data?.let {
            // Only "CENTER" hides the price and shows the receive label; any other type shows the
            // price view with the shopping label.
            if (it.type == "CENTER") {
                tvPrice.gone()
                tvBtnText.text = ColorResolver.getString(R.string.store_receive_coupon)
            } else {
                tvPrice.visible()
                // The price text is replaced only when a price is present.
                it.price?.let { price ->
                    tvPrice.text = ColorResolver.getString(R.string.store_goods_price, price)
                }
                tvBtnText.text = ColorResolver.getString(R.string.store_coupon_center_shopping)
            }
            val title = it.title
            // Title and coupon value are each hidden when null, so a reused card does not show
            // another coupon's text in those views.
            if (title != null) {
                tvTitle.visible()
                tvTitle.text = title
            } else {
                tvTitle.gone()
            }
            val couponValue = it.couponValue
            if (couponValue != null) {
                tvCouponValue.visible()
                tvCouponValue.text = couponValue
            } else {
                tvCouponValue.gone()
            }
        }
    }
}
