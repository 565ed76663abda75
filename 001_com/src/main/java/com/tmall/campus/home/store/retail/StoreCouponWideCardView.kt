/*
 * Renders a coupon as a wide card with a fixed background that has two geometries, narrow and
 * wide, chosen on each bind. Sizes and child views are resolved once per instance during
 * construction. setData first swaps the ticket image and rearranges the price block through
 * applyPriceStyle. It then fills the label, amount, secondary line and button text, using "PACK"
 * versus other types as the deciding rule. Because applyPriceStyle rewrites every affected layout
 * parameter, the same instance can switch between narrow and wide across calls without carrying
 * spacing from the other mode.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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

class StoreCouponWideCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    companion object {
        val HEIGHT = Resource.getDimens(UiR.dimen.dp_80).toInt()
        /**
         * Fixed pixel width of the price block in narrow mode, where amount and threshold are
         * centred inside it.
         */
        private val PRICE_WIDTH_NARROW = Resource.getDimens(UiR.dimen.dp_102).toInt()
    }

    /**
     * The margins are converted to pixels once per instance, so applyPriceStyle does not query
     * resources on every bind.
     */
    private val dp8 = Resource.getDimens(UiR.dimen.dp_8).toInt()
    private val dp15 = Resource.getDimens(UiR.dimen.dp_15).toInt()
    private val dp16 = Resource.getDimens(UiR.dimen.dp_16).toInt()
    private val dp18 = Resource.getDimens(UiR.dimen.dp_18).toInt()
    private val dp26 = Resource.getDimens(UiR.dimen.dp_26).toInt()

    private val ivTicket: ImageView
    private val llLabel: View
    private val ivLabel: ImageView
    private val tvLabel: TextView
    private val llPrice: LinearLayout
    private val tvAmount: TextView
    private val tvThreshold: TextView
    private val tvClaim: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_store_coupon_wide_card, this, true)
        background = Resource.getDrawable(R.drawable.bg_ffddaf_corner_8)
        minHeight = HEIGHT
        ivTicket = findViewById(R.id.iv_coupon_ticket)
        llLabel = findViewById(R.id.ll_coupon_label)
        ivLabel = findViewById(R.id.iv_coupon_label)
        tvLabel = findViewById(R.id.tv_coupon_label)
        llPrice = findViewById(R.id.ll_coupon_price)
        tvAmount = findViewById(R.id.tv_coupon_amount)
        tvThreshold = findViewById(R.id.tv_coupon_threshold)
        tvClaim = findViewById(R.id.tv_coupon_claim)
    }

    fun setData(
        item: StoreOperateResourceCode.CommonCouponInfo,
        isNarrow: Boolean,
        onClick: (StoreOperateResourceCode.CommonCouponInfo) -> Unit
    ) {
        ivTicket.setImageResource(
            if (isNarrow) R.drawable.bg_store_coupon_ticket_narrow
            else R.drawable.bg_store_coupon_ticket_wide
        )
        // The layout is reset before the texts are filled on every call, so a view that was last
        // bound in the other mode gets the right geometry back.
        applyPriceStyle(isNarrow)

        val isPack = item.type == "PACK"
        val label = item.channelDesc?.takeIf { it.isNotBlank() }
            ?: Resource.getString(
                if (isPack) R.string.coupon_pack_label else R.string.coupon_label_offline
            )
        // A quantity appears only for packs with a positive couponNum; zero, null or non-pack
        // coupons pass null to the label.
        val quantityText = item.couponNum?.takeIf { isPack && it > 0 }
        bindCouponLabel(ivLabel, tvLabel, label, quantityText, UiR.dimen.sp_10)
        llLabel.background = Resource.getDrawable(R.drawable.bg_gradient_ffddaf_ffecd3_corner_tl_br_8)

        // Packs show price and other coupons show couponPrice, with null turned into an empty
        // string; the larger size is sp_24 here, against sp_20 on the smaller card.
        tvAmount.text = buildCouponAmountSpannable(
            if (isPack) item.price.orEmpty() else item.couponPrice.orEmpty(),
            UiR.dimen.sp_16,
            UiR.dimen.sp_24
        )
        // For packs the secondary line is built from couponPrice and for other coupons from
        // threshold; a blank or null value yields null, which hides the line below.
        val thresholdText = if (isPack) {
            item.couponPrice?.takeIf { it.isNotBlank() }?.let {
                Resource.getString(R.string.coupon_pack_value, it)
            }
        } else {
            item.threshold?.takeIf { it.isNotBlank() }?.let {
                Resource.getString(R.string.coupon_threshold, it)
            }
        }
        if (thresholdText.isNullOrBlank()) {
            tvThreshold.gone()
        } else {
            tvThreshold.visible()
            tvThreshold.text = thresholdText
        }
        tvClaim.text = Resource.getString(
            if (isPack) R.string.coupon_pack_buy_now else R.string.claim_now
        )
        // The listener is replaced on each bind, so a click passes the most recently bound item.
        setOnThrottleClickListener { onClick(item) }
    }

    /**
     * Narrow mode stacks the amount over the threshold, centred in a block PRICE_WIDTH_NARROW
     * wide. Wide mode lays them side by side, aligned to the bottom, with block width 0, which
     * ConstraintLayout treats as match-constraint so the layout's constraints size it.
     */
    private fun applyPriceStyle(isNarrow: Boolean) {
        llPrice.orientation = if (isNarrow) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        llPrice.gravity = if (isNarrow) Gravity.CENTER_HORIZONTAL else Gravity.BOTTOM
        (llPrice.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            width = if (isNarrow) PRICE_WIDTH_NARROW else 0
            marginStart = if (isNarrow) dp16 else dp18
            topMargin = if (isNarrow) dp15 else dp26
            // The edited parameters are assigned back so the view notices the change and lays
            // itself out again.
            llPrice.layoutParams = this
        }
        val textGravity = if (isNarrow) Gravity.CENTER_HORIZONTAL else Gravity.START
        tvAmount.gravity = textGravity
        tvThreshold.gravity = textGravity
        // Fresh parameters replace the old ones outright, so no width from the previous mode
        // survives.
        tvAmount.layoutParams = LinearLayout.LayoutParams(
            if (isNarrow) LinearLayout.LayoutParams.MATCH_PARENT
            else LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // In wide mode, width 0 with weight 1 lets the threshold fill whatever width the amount
        // leaves, after an 8dp gap. In narrow mode it spans the block with no weight or margin.
        tvThreshold.layoutParams = LinearLayout.LayoutParams(
            if (isNarrow) LinearLayout.LayoutParams.MATCH_PARENT
            else 0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            if (isNarrow) 0f else 1f
        ).apply {
            if (!isNarrow) marginStart = dp8
        }
    }
}
