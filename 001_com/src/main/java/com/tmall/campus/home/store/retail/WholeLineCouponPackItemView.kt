/*
 * Inflates a coupon layout into this ConstraintLayout, shows a coupon's name and price, and on
 * click logs the tap and opens a jump URL. The constructor's `type` decides both branches of the
 * click handler: exactly "PACK" picks the coupon-pack block and the pack URL from
 * StoreOperationMapper, and any other string picks the coupon-center ones. setData stores the
 * coupon and refreshes the two texts. The click handler reads the stored coupon only when tapped,
 * so a tap before setData logs null args but still opens the mapper URL.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.StoreOperationMapper
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.visible

class WholeLineCouponPackItemView @JvmOverloads constructor(
    context: Context,
    type: String,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
): ConstraintLayout(context, attrs, defStyle) {

    /**
     * Holds what inflate returns with attachToRoot true, which is this view itself, so the
     * background and click listener cover the whole item.
     */
    private val rootView: View
    private val tvCouponValue: TextView
    private val tvTitle: TextView

    /**
     * Stays null until setData; updateView and the click handler both skip or pass null in that
     * case.
     */
    private var data: StoreOperateResourceCode.CommonCouponInfo? = null

    fun setData(data: StoreOperateResourceCode.CommonCouponInfo) {
        this.data = data
        updateView()
    }

    init {
        rootView =
            LayoutInflater.from(context).inflate(R.layout.item_wholeline_coupon_pack, this, true)
        tvCouponValue = rootView.findViewById(R.id.tv_coupon_value)
        tvTitle = rootView.findViewById(R.id.tv_title)
        rootView.background = Resource.getDrawable(R.drawable.bg_whole_line_coupon)
        rootView.setOnThrottleClickListener {
            // The check is exact and case-sensitive, so "pack" or an empty type falls through to
            // the coupon-center block.
            val block = if (type == "PACK") {
                BlockEnum.STOREMODULE_COUPON_PACK.block
            } else {
                BlockEnum.STOREMODULE_COUPON_CENTER.block
            }
            Logger.viewClick("Page_Home", block, data?.let { UTDataUtil.getArgsData(null, it) })
            val jumpUrl = if (type == "PACK") {
                StoreOperationMapper.getCouponPackJumpUrl()
            } else {
                StoreOperationMapper.getCouponCenterJumpUrl()
            }
            // When the mapper gives no URL, the click is still logged but nothing opens.
            jumpUrl?.let { rootView.openUrl(it) }
        }
    }

    private fun updateView() {
        // Inside run, name and couponPrice are the stored coupon's fields; hiding a text when its
        // field is null stops a reused item from showing an earlier coupon's text.
        data?.run {
            if (null != name) {
                tvTitle.visible()
                tvTitle.text = name
            } else {
                tvTitle.gone()
            }

            if (null != couponPrice) {
                tvCouponValue.visible()
                tvCouponValue.text = couponPrice
            } else {
                tvCouponValue.gone()
            }
        }
    }
}
