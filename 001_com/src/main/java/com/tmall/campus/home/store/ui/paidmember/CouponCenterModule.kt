/*
 * Renders the coupon-center block of the store page. setData stores the promotion and rebuilds the
 * coupon list from it through CouponInfoConverter, then renderLayout picks child views by the
 * style's ratio and count. Every render first empties the container, so repeated setData calls
 * replace rows rather than append them, and a null style leaves the module empty with no exposure
 * event. Ratio 1 gives one full item or up to two half-width cards, ratio 0.5 gives one half row
 * or a two-quarter row, and ratio 0.25 gives one quarter view; any other ratio shows nothing.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponCenterInfo
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponListPromotion
import com.tmall.campus.ui.enums.BlockEnum
import core.app.base.ui.bindClick
import core.app.base.ui.util.PromotionParamsConverter
import core.app.base.ui.util.TrackParamsBuilder
import core.app.base.device.ScreenMetrics
import core.app.base.home.store.CouponInfoConverter
import core.app.base.home.store.style.CouponListStyle
import core.app.base.home.store.ext.setJumpClick
import core.app.base.home.store.ext.setPromotionText
import core.app.base.home.store.ext.sideMargin
import core.app.base.home.store.ext.columnGap
import core.app.base.track.ExposureTracker
import kotlin.math.min

class CouponCenterModule @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private lateinit var tvModuleTitle: TextView
    private lateinit var tvOperation: TextView
    private lateinit var llContainer: LinearLayout
    /**
     * The module click handler and exposure tracking read the latest promotion from here; it is
     * null until setData runs.
     */
    private var couponListPromotion: CouponListPromotion? = null
    /**
     * Reused across setData calls: it is cleared and refilled each time, so the child builders
     * that index it see only the current promotion's coupons.
     */
    private val couponCenterInfos: MutableList<CouponCenterInfo> = mutableListOf()

    init {
        initView(context)
    }

    /**
     * 四分屏，直接用 CouponListPromotion 中的
     */
    private fun addQuarterView(context: Context) {
        // The builders that read index 0 return early on an empty list, which leaves the container
        // empty instead of throwing.
        if (couponCenterInfos.isEmpty()) return
        // Only the first coupon is shown, and its view fills the container in both directions.
        val view = CouponCenterQuarterView(context)
        view.setData(couponCenterInfos[0])
        llContainer.addView(
            view,
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }


    private fun addHalfRowView(context: Context) {
        if (couponCenterInfos.isEmpty()) return
        val view = CouponCenterHalfRowView(context)
        view.setData(couponCenterInfos[0])
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llContainer.addView(view)
    }

    private fun addSingleItemView(context: Context) {
        if (couponCenterInfos.isEmpty()) return
        val singleInfo = couponCenterInfos[0]
        // Only the first coupon is passed to CCSingleItemView, which is added at full width and
        // its own height.
        val view = CCSingleItemView(context)
        view.setData(singleInfo)
        llContainer.addView(
            view,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.module_coupon_center, this)
        llContainer = view.findViewById(R.id.ll_container)
        tvModuleTitle = view.findViewById(R.id.tv_module_title)
        tvOperation = view.findViewById(R.id.tv_operation)
        // The click reads couponListPromotion at tap time, so it follows the latest setData;
        // without a jump URL the tap neither jumps nor records a click.
        view.bindClick {
            couponListPromotion?.jumpUrl?.let { url ->
                view.setJumpClick(url)
                ExposureTracker.trackClick("Page_Home", BlockEnum.NEW_STORE_MODULE_COUPON_CENTER.block,
                    couponListPromotion?.let { TrackParamsBuilder.build(null, it) })
            }
        }
    }

    fun setData(promotion: CouponListPromotion?, style: CouponListStyle?) {
        this.couponListPromotion = promotion
        this.couponCenterInfos.clear()
        // The list must be replaced before rendering because the add methods read
        // couponCenterInfos by index.
        this.couponCenterInfos.addAll(CouponInfoConverter.convert(promotion))
        renderLayout(style)
    }

    /**
     * 渲染内层 UI
     */
    private fun renderLayout(style: CouponListStyle?) {
        llContainer.removeAllViews()
        // Returning here, after removeAllViews, leaves the module blank and skips exposure.
        if (style == null) return
        ExposureTracker.expose(
            this,
            BlockEnum.NEW_STORE_MODULE_COUPON_CENTER.block,
            "0",
            couponListPromotion?.let { PromotionParamsConverter.convert(it) })
        // ratio is compared with exact float literals, so a value such as 0.49f matches no branch
        // and the container stays empty.
        when (style.ratio) {
            1f -> {
                // Only the 1 and 0.5 branches set the operation text, so the quarter layout leaves
                // tvOperation unchanged.
                tvOperation.setPromotionText(couponListPromotion?.promotionDesc)
                if (style.count == 1) {
                    addSingleItemView(context)
                } else {
                    addHalfRowViews(context, style)
                }
            }

            0.5f -> {
                tvOperation.setPromotionText(couponListPromotion?.promotionDesc)
                if (style.count == 1) {
                    addHalfRowView(context) // 半屏 1 行，用 CouponListPromotion 里的
                } else {
                    addTwoQuarterRowView(context)
                }
            }

            0.25f -> {
                addQuarterView(context)
            }
        }
    }

    private fun addHalfRowViews(context: Context, style: CouponListStyle) {
        // Two cards share the width left after both side margins and one gap; for example, screen
        // 1080, margin 24 and gap 12 give (1080 - 48 - 12) / 2 = 510 per card.
        val cardWidth = (ScreenMetrics.screenWidth() - sideMargin() * 2f - columnGap()) / 2f
        // Capped at two cards, each read by index from couponCenterInfos.
        val count = min(min(style.count, 2), couponCenterInfos.size)
        for (i in 0 until count) {
            val itemData = couponCenterInfos[i]
            val view = CouponCenterHalfRowView(context)
            view.setData(itemData)
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Only the second card gets a left margin, so the gap sits between the cards and not
            // at the start of the row.
            if (i != 0) lp.leftMargin = columnGap().toInt()
            // toInt drops the fraction, so 510.5 becomes 510.
            lp.width = cardWidth.toInt()
            view.layoutParams = lp
            llContainer.addView(view)
        }
    }

    private fun addTwoQuarterRowView(context: Context) {
        val view = CCTwoQuarterRowView(context)
        // The whole list is passed here, unlike the single-item builders, which take only index 0.
        view.setData(couponCenterInfos)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llContainer.addView(view)
    }

}
