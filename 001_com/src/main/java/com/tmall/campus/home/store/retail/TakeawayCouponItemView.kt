/*
 * Renders one coupon card from a CommonCouponInfo and opens a link when tapped. The layout is
 * inflated into this view once at construction, and the click listener reads the data field at tap
 * time, so it uses whatever setData stored last.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.StoreOperationMapper
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil

class TakeawayCouponItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private lateinit var tvCouponValue: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvBtnText: TextView
    private var data: StoreOperateResourceCode.CommonCouponInfo? = null

    init {
        init(context)
    }

    fun setData(data: StoreOperateResourceCode.CommonCouponInfo?) {
        this.data = data
        updateView(data)
    }

    private fun init(context: Context) {
        // Inflate with attachToRoot true returns this view itself, so the throttled click listener
        // covers the whole card.
        LayoutInflater.from(context).inflate(R.layout.item_coupon, this, true).apply {
            tvCouponValue = findViewById(R.id.tv_coupon_value)
            tvPrice = findViewById(R.id.tv_price)
            tvTitle = findViewById(R.id.tv_title)
            tvBtnText = findViewById(R.id.tv_btn_text)
        }.setOnThrottleClickListener {
            Logger.viewClick("Page_Home", BlockEnum.STOREMODULE_TAKEAWAY_COUPONS.block, data?.let { UTDataUtil.getArgsData(null, it) })
            // A PACK coupon defaults to the coupon-pack page, and every other type, including null
            // data, defaults to the coupon center; a non-null jumpUrl on the data replaces either
            // default.
            var jumpUrl = if (data?.type == "PACK") {
                StoreOperationMapper.getCouponPackJumpUrl()
            } else {
                StoreOperationMapper.getCouponCenterJumpUrl()
            }
            data?.run { jumpUrl = this.jumpUrl ?: jumpUrl }
            jumpUrl?.let { openUrl(it) }
        }
    }

    fun updateView(data: StoreOperateResourceCode.CommonCouponInfo?) {
        // Null data leaves the card showing whatever it showed before.
        if (data == null) return
        // CENTER and TAKEAWAY_COUPON coupons hide the price and show the receive-coupon label;
        // other types show the price line, which keeps its old text if price is null.
        if (data.type == "CENTER" || data.type == "TAKEAWAY_COUPON") {
            tvPrice.gone()
            tvBtnText.text = Resource.getString(com.tmall.campus.ui.R.string.store_receive_coupon)
        } else {
            tvPrice.visible()
            data.price?.let {
                tvPrice.text = Resource.getString(com.tmall.campus.ui.R.string.store_goods_price, it)
            }
            tvBtnText.text = Resource.getString(R.string.store_coupon_center_shopping)
        }
        // The title and value are hidden, not left with stale text, when their field is null.
        data.name?.let {
            tvTitle.visible()
            tvTitle.text = it
        } ?: kotlin.run {
            tvTitle.gone()
        }
        data.couponPrice?.let {
            tvCouponValue.visible()
            tvCouponValue.text = it
        } ?: kotlin.run {
            tvCouponValue.gone()
        }
    }
}
