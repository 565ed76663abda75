/*
 * Renders the coupon-pack module: setData stores the promotion info, converts it to a CouponPack
 * list, and then rebuilds the child cards according to the given CouponListStyle. The style's
 * ratio picks the card type and its count picks how many. Half-row and quarter-row widths come
 * from the screen width minus shared padding helpers. A click anywhere on the module opens the
 * promotion's jump URL and records a click event. An exposure event is registered on every render.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponBagPromotionInfo
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponPack
import com.tmall.campus.ui.enums.BlockEnum
import core.common.app.ui.ViewClickBinder
import core.common.app.ui.util.PromotionParamsConverter
import core.common.app.ui.util.TrackParamsBuilder
import core.common.app.device.ScreenMetrics
import core.common.app.home.store.style.CouponListStyle
import core.common.app.home.store.CouponInfoConverter
import core.common.app.home.store.views.bindJumpUrl
import core.common.app.home.store.views.gutterWidth
import core.common.app.home.store.views.innerPadding
import core.common.app.home.store.views.itemSpacing
import core.common.app.home.store.views.outerPadding
import core.common.app.home.store.views.setPromotionDesc
import core.common.app.home.store.views.trailingPadding
import core.common.app.track.ExposureTracker
import com.tmall.campus.home.R

/**
 * 券包模板
 */
class CouponBagModule @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /** 内容容器 */
    private lateinit var llContainer: LinearLayout

    /** 模块标题 */
    private lateinit var tvModuleTitle: TextView

    /** 运营文案 */
    private lateinit var tvOperation: TextView

    /** 券包推广信息 */
    private var promotionInfo: CouponBagPromotionInfo? = null

    /** 券包列表 */
    private val couponPackList = mutableListOf<CouponPack>()

    init {
        initView(context)
    }


    /**
     * promotionInfo must be assigned before renderByRatio, because rendering reads its
     * promotionDesc, its exposure params and, in two branches, its raw couponPackList.
     */
    fun setData(couponBagPromotionInfo: CouponBagPromotionInfo, style: CouponListStyle?) {
        promotionInfo = couponBagPromotionInfo
        couponPackList.clear()
        couponPackList.addAll(CouponInfoConverter.convert(couponBagPromotionInfo))
        renderByRatio(context, style)
    }


    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.module_coupon_bag, this, true)
        llContainer = rootView.findViewById(R.id.ll_container)
        tvModuleTitle = rootView.findViewById(R.id.tv_module_title)
        tvOperation = rootView.findViewById(R.id.tv_operation)

        // The handler reads promotionInfo when clicked, not when bound, so it always uses the
        // latest data. Without a jumpUrl, a click does nothing and is not tracked.
        ViewClickBinder.bind(rootView) {
            promotionInfo?.let { couponBagPromotionInfo ->
                couponBagPromotionInfo.jumpUrl?.let { jumpUrl ->
                    bindJumpUrl(rootView, jumpUrl)
                    ExposureTracker.trackClick(
                        pageName = "Page_Home",
                        block = BlockEnum.NEW_STORE_MODULE_COUPON_PACK.block,
                        extra = promotionInfo?.let { TrackParamsBuilder.build(null, it) }
                    )
                }
            }
        }
    }

    private fun renderByRatio(context: Context, style: CouponListStyle?) {
        // Children are removed before the null-style check, so passing a null style leaves the
        // module empty instead of showing old cards.
        llContainer.removeAllViews()
        style ?: return

        // Exposure is registered on every render with position "0" and params converted from the
        // current promotion info.
        ExposureTracker.expose(
            view = this,
            blockId = BlockEnum.NEW_STORE_MODULE_COUPON_PACK.block,
            position = "0",
            params = promotionInfo?.let { PromotionParamsConverter.convert(it) }
        )

        // The ratio is compared exactly as a Float. Only 1, 0.5 and 0.25 produce cards, any other
        // ratio leaves the container empty. The 0.25 branch does not set the operation text.
        when (style.ratio()) {
            1f -> {
                tvOperation.setPromotionDesc(promotionInfo?.promotionDesc)
                if (style.count() == 1) addSingleItem(context)
                else addHalfRows(context, style)
            }
            0.5f -> {
                tvOperation.setPromotionDesc(promotionInfo?.promotionDesc)
                if (style.count() == 1) addHalfRow(context)
                else addQuarterRows(context, style)
            }
            0.25f -> addThirdRow(context)
        }
    }

    /**
     * Only the first converted pack is shown, stretched to full width. An empty list renders
     * nothing.
     */
    private fun addSingleItem(context: Context) {
        if (couponPackList.isEmpty()) return
        val pack = couponPackList[0]
        val view = CouponBagSingleItemView(context)
        view.setData(pack)
        llContainer.addView(
            view,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * The guard checks the converted list, but the card is built from the first pack of
     * promotionInfo's own couponPackList.
     */
    private fun addHalfRow(context: Context) {
        if (couponPackList.isEmpty()) return
        promotionInfo?.couponPackList?.get(0)?.let {
            val view = CouponBagHalfRowView(context)
            view.setData(it)
            view.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llContainer.addView(view)
        }
    }

    /**
     * A single card from the first converted pack, sized to its content instead of filling the
     * row.
     */
    private fun addThirdRow(context: Context) {
        if (couponPackList.isEmpty()) return
        val pack = couponPackList[0]
        val view = CouponBagThirdRowView(context)
        view.setData(pack)
        llContainer.addView(
            view,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    private fun addQuarterRows(context: Context, style: CouponListStyle) {
        // Each card is half of the half-screen space left after padding. For example, a 1080
        // screen with gutter 12, inner 10, outer 16 and trailing 8 gives (540 - 46) / 2 = 247.
        val wordWidth = (ScreenMetrics.screenWidth() / 2 - gutterWidth() - innerPadding() - outerPadding() - trailingPadding()) / 2
        // At most two cards are drawn even if the style asks for more.
        val itemCount = style.count().coerceAtMost(2)
        for (i in 0 until itemCount) {
            // 券包数量可能少于样式要求的数量，缺失的位置跳过
            promotionInfo?.couponPackList?.getOrNull(i)?.let {
                val view = CouponBagQuarterRowView(context)
                view.setData(it)
                view.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    width = wordWidth.toInt()
                    // Only cards after the first get a left margin, so the spacing falls between
                    // cards and not before the first one.
                    if (i != 0) {
                        leftMargin = itemSpacing().toInt()
                    }
                }
                llContainer.addView(view)
            }
        }
    }

    private fun addHalfRows(context: Context, style: CouponListStyle) {
        // The full width minus two gutters and the outer padding is split in two. For example,
        // 1080 - 24 - 16 = 1040 gives 520 per card.
        val wordWidth = (ScreenMetrics.screenWidth() - gutterWidth() * 2 - outerPadding()) / 2
        // This is all or nothing: if the style count is 2 but only one pack exists, no card is
        // drawn. The quarter-row path instead skips only the missing slots.
        if (couponPackList.size < style.count()) return
        val itemCount = style.count().coerceAtMost(2)
        for (i in 0 until itemCount) {
            val pack = couponPackList[i]
            val view = CouponBagHalfRowView(context)
            view.setData(pack)
            view.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                width = wordWidth.toInt()
                // The first card sits flush and the second is offset by itemSpacing.
                if (i != 0) {
                    leftMargin = itemSpacing().toInt()
                }
            }
            llContainer.addView(view)
        }
    }
}
