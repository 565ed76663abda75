/*
 * Renders one coupon as a card whose height is at least HEIGHT, inflating its layout once in init
 * and keeping the child views it looks up. setData then restyles the card on every call. The
 * isGarden flag picks the backgrounds, bottom image and text colours. Whether the coupon type is
 * "PACK" decides which fields fill the amount, the secondary line and the button text. Each call
 * sets the label row's and threshold's visibility, all texts and the click handler again, so a
 * reused card takes on the new coupon.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.bindCouponLabel
import com.tmall.campus.home.store.buildCouponAmountSpannable
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource

class StoreCouponCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    companion object {
        /**
         * Both sizes are read from dimension resources once, when the companion is first used, and
         * truncated to whole pixels; HEIGHT also sets the card's minimum height in init.
         */
        val HEIGHT = Resource.getDimens(UiR.dimen.dp_99).toInt()
        val SLOT_WIDTH = Resource.getDimens(UiR.dimen.dp_76).toInt()
    }

    private val vInner: View
    private val ivBottom: ImageView
    private val llLabel: View
    private val ivLabel: ImageView
    private val tvLabel: TextView
    private val tvAmount: TextView
    private val tvThreshold: TextView
    private val tvClaim: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_store_coupon_card, this, true)
        // A minimum rather than a fixed height, so taller content can still grow the card.
        minHeight = HEIGHT
        vInner = findViewById(R.id.v_coupon_inner)
        ivBottom = findViewById(R.id.iv_coupon_bottom)
        llLabel = findViewById(R.id.ll_coupon_label)
        ivLabel = findViewById(R.id.iv_coupon_label)
        tvLabel = findViewById(R.id.tv_coupon_label)
        tvAmount = findViewById(R.id.tv_coupon_amount)
        tvThreshold = findViewById(R.id.tv_coupon_threshold)
        tvClaim = findViewById(R.id.tv_coupon_claim)
    }

    fun setData(
        item: StoreOperateResourceCode.CommonCouponInfo,
        isGarden: Boolean = false,
        onClick: (StoreOperateResourceCode.CommonCouponInfo) -> Unit
    ) {
        background = Resource.getDrawable(
            if (isGarden) R.drawable.bg_fc7232_corner_8 else R.drawable.bg_ffddaf_corner_8
        )
        vInner.background = Resource.getDrawable(
            if (isGarden) R.drawable.bg_gradient_ffffff_fff8f5_corner_6
            else R.drawable.bg_gradient_ffffff_fef8ee_corner_6
        )
        // Only the exact string "PACK" counts as a pack; any other or null type takes the non-pack
        // path in every branch below.
        val isPack = item.type == "PACK"
        ivBottom.visible()
        ivBottom.setImageResource(
            if (isGarden) R.drawable.bg_garden_coupon_card_bottom
            else R.drawable.bg_store_coupon_card_bottom
        )

        if (isGarden) {
            llLabel.gone()
        } else {
            // A null or blank channelDesc, such as "  ", falls back to the default label string
            // for packs or for other coupons.
            val label = item.channelDesc?.takeIf { it.isNotBlank() }
                ?: Resource.getString(
                    if (isPack) R.string.coupon_pack_label else R.string.coupon_label_offline
                )
            // A quantity is passed only for packs with a count above zero; a count of 0, or any
            // non-pack coupon, gives null.
            val quantityText = item.couponNum?.takeIf { isPack && it > 0 }
            llLabel.visible()
            bindCouponLabel(ivLabel, tvLabel, label, quantityText, UiR.dimen.sp_10)
            llLabel.background = Resource.getDrawable(R.drawable.bg_gradient_ffddaf_ffecd3_corner_tl_br_8)
        }

        // Packs show price as the large amount and other coupons show couponPrice; a null field
        // becomes an empty string rather than failing.
        tvAmount.text = buildCouponAmountSpannable(
            if (isPack) item.price.orEmpty() else item.couponPrice.orEmpty(),
            UiR.dimen.sp_16,
            UiR.dimen.sp_20
        )
        tvAmount.setTextColor(
            if (isGarden) Color.parseColor("#FF3628") else Color.parseColor("#694433")
        )
        // For a pack with couponPrice "20", the secondary line is coupon_pack_value formatted with
        // "20"; a blank or null source gives null.
        val thresholdText = if (isPack) {
            item.couponPrice?.takeIf { it.isNotBlank() }?.let {
                Resource.getString(R.string.coupon_pack_value, it)
            }
        } else {
            item.threshold?.takeIf { it.isNotBlank() }?.let {
                Resource.getString(R.string.coupon_threshold, it)
            }
        }
        // The view is hidden when there is no text, so an empty line takes no space; its colour is
        // only set when it is shown.
        if (thresholdText.isNullOrBlank()) {
            tvThreshold.gone()
        } else {
            tvThreshold.visible()
            tvThreshold.text = thresholdText
            tvThreshold.setTextColor(
                Color.parseColor(if (isGarden) "#A6FF3628" else "#A6694433")
            )
        }
        tvClaim.text = Resource.getString(
            if (isPack) R.string.coupon_pack_buy_now else R.string.claim_now
        )
        tvClaim.setTextColor(
            if (isGarden) Color.parseColor("#FFFFFF") else Color.parseColor("#694433")
        )

        // The listener is replaced on every call, so a click always reports the item from the
        // latest setData.
        setOnThrottleClickListener { onClick(item) }
    }
}
