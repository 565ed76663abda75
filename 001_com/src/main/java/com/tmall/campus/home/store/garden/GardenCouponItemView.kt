/*
 * Shows one coupon card. It inflates item_garden_coupon into itself, sets its background, and
 * opens the coupon's jumpUrl on a throttled click. setData stores the coupon and copies
 * displayAmount and name into their text views. The click handler reads the data field at click
 * time, so it uses whichever coupon was bound last and does nothing before any is bound.
 */
package com.tmall.campus.home.store.garden

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

class GardenCouponItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    @JvmField
    var data: StoreOperateResourceCode.CouponCenterInfo? = null

    /**
     * Inflating with attachToRoot true returns the parent, so rootView is this card itself.
     */
    @JvmField
    val rootView: View = LayoutInflater.from(context)
        .inflate(R.layout.item_garden_coupon, this, true)

    @JvmField
    val tvCouponValue: TextView = rootView.findViewById(R.id.tv_coupon_value)
    @JvmField
    val tvBtn: TextView = rootView.findViewById(R.id.tv_btn_text)
    @JvmField
    val tvTitle: TextView = rootView.findViewById(R.id.tv_title)

    init {
        rootView.background = Resource.getDrawable(R.drawable.bg_garden_coupon)

        // During init the view has no parent yet, so getRootView() resolves to this card and the
        // listener is set on it.
        rootView.rootView.setOnThrottleClickListener {
            data?.jumpUrl?.let { url ->
                rootView.openUrl(url)
            }
        }
    }

    fun setData(data: StoreOperateResourceCode.CouponCenterInfo) {
        this.data = data
        updateView()
    }

    private fun updateView() {
        data?.apply {
            // A null amount or name leaves the previous text in place.
            displayAmount?.let(tvCouponValue::setText)
            name?.let(tvTitle::setText)
        }
    }
}
