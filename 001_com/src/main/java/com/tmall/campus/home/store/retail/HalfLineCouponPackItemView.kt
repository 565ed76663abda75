/*
 * Shows one half-width coupon card with a title and a value, each hidden when its field is null.
 * The type given at construction decides both the analytics block and the jump target. "PACK" uses
 * the coupon pack block and URL, and any other type uses the coupon center ones. The URL comes
 * from StoreOperationMapper, so the click never reads the bound coupon's jumpUrl.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode.CommonCouponInfo
import com.tmall.campus.home.store.StoreOperationMapper
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil

class HalfLineCouponPackItemView @JvmOverloads constructor(
    context: Context, type: String, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.item_halfline_coupon_pack, this, true)
    private val tvCouponValue: TextView = rootView.findViewById(R.id.tv_coupon_value)
    private val tvTitle: TextView = rootView.findViewById(R.id.tv_title)

    private var data: CommonCouponInfo? = null

    init {
        rootView.background = Resource.getDrawable(R.drawable.bg_halfline_coupon)

        rootView.setOnThrottleClickListener {
            // The log arguments are built from the bound coupon, or are null if no coupon has been
            // bound yet.
            Logger.viewClick("Page_Home", (if (type == "PACK") BlockEnum.STOREMODULE_COUPON_PACK
            else BlockEnum.STOREMODULE_COUPON_CENTER).block, data?.let { bean ->
                UTDataUtil.getArgsData(null, bean)
            })
            (if (type == "PACK") StoreOperationMapper.getCouponPackJumpUrl()
            else StoreOperationMapper.getCouponCenterJumpUrl())?.let {
                // Nothing opens when the mapper returns a null URL.
                rootView.openUrl(it)
            }
        }
    }

    fun setData(couponInfo: CommonCouponInfo) {
        data = couponInfo
        updateView()
    }

    private fun updateView() {
        data?.also {
            // A coupon bound later with a null field hides a view that was shown for an earlier
            // one.
            if (it.name != null) {
                tvTitle.visible()
                tvTitle.text = it.name
            } else {
                tvTitle.gone()
            }

            if (it.couponPrice != null) {
                tvCouponValue.visible()
                tvCouponValue.text = it.couponPrice
            } else {
                tvCouponValue.gone()
            }
        }
    }
}
