/*
 * Shows a coupon gift-bag module, choosing a different child view layout depending on how much of
 * the row the module is given. setData stores the promotion info and rebuilds couponPacks through
 * StoreGoodsRepository.buildCouponPacks. It then calls bindContent, which clears the container,
 * records an exposure and adds single, half-row, quarter-row or third-row views according to the
 * ratio and count in bestProportion. The click listener set at inflation reads promotionInfo when
 * tapped, so it follows the latest setData call.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponBagPromotionInfo
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.CouponPack
import com.tmall.campus.ui.enums.BlockEnum

import app.common.base.view.setOnSafeClickListener
import app.common.base.view.helper.JumpParamsBuilder
import app.common.base.view.helper.StoreExposureParams
import app.common.base.screen.ScreenUtils
import app.common.base.module.store.StoreGoodsRepository
import app.common.base.module.store.model.ProportionGoods
import app.common.base.module.store.binding.bindJumpUrl
import app.common.base.module.store.binding.bindPromotionDesc
import app.common.base.module.store.binding.horizontalMargin
import app.common.base.module.store.binding.horizontalPadding
import app.common.base.module.store.binding.innerPadding
import app.common.base.module.store.binding.itemLeftMargin
import app.common.base.module.store.binding.itemSpacing
import app.common.base.tracking.Tracker

/**
 * 优惠券礼包
 */
class CouponBagModule : ConstraintLayout {

    /**
     * Container that bindContent empties and refills on each setData; every child coupon view is
     * added here.
     */
    private lateinit var llContainer: LinearLayout
    private lateinit var titleView: TextView
    /**
     * Holds the operation copy; only the 1 and 0.5 ratio branches bind it.
     */
    private lateinit var tvOperation: TextView

    /**
     * Latest data from setData; the click listener and the exposure and click params read it when
     * they run.
     */
    private var promotionInfo: CouponBagPromotionInfo? = null

    /**
     * Packs built from promotionInfo; the single, half and third row builders index it from 0.
     */
    private val couponPacks = mutableListOf<CouponPack>()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflation runs in the constructor, so the lateinit views exist before setData can be
        // called.
        initView(context)
    }

    private fun initView(context: Context) {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.module_coupon_bag, this, true)
        llContainer = rootView.findViewById(R.id.ll_container)
        titleView = rootView.findViewById(R.id.tv_module_title)
        tvOperation = rootView.findViewById(R.id.tv_operation)

        // A tap does nothing until setData has supplied a promotionInfo with a non-null jumpUrl;
        // otherwise it routes through bindJumpUrl and reports a click on Page_Home.
        rootView.setOnSafeClickListener {
            promotionInfo?.jumpUrl?.let { jumpUrl ->
                bindJumpUrl(rootView, jumpUrl)
                Tracker.click(
                    "Page_Home",
                    BlockEnum.NEW_STORE_MODULE_COUPON_PACK.block,
                    promotionInfo?.let { JumpParamsBuilder.build(null, it) }
                )
            }
        }
    }

    fun setData(promotionInfo: CouponBagPromotionInfo, bestProportion: ProportionGoods?) {
        this.promotionInfo = promotionInfo
        // Clearing first keeps packs from an earlier call from piling up.
        couponPacks.clear()
        StoreGoodsRepository.buildCouponPacks(this.promotionInfo).let {
            couponPacks.addAll(it)
        }
        bindContent(context, bestProportion)
    }

    private fun bindContent(context: Context, bestProportion: ProportionGoods?) {
        // Old children are removed before the null check, so a null bestProportion leaves the
        // container empty and records no exposure.
        llContainer.removeAllViews()

        bestProportion ?: return

        Tracker.exposure(
            this,
            BlockEnum.NEW_STORE_MODULE_COUPON_PACK.block,
            "0",
            promotionInfo?.let { StoreExposureParams.of(it) }
        )

        // The layout is picked by exact float match. A ratio of 1 gives one single item for count
        // 1, or up to two half-row views. A ratio of 0.5 gives one half-row view for count 1, or
        // up to two quarter views. A ratio of 0.25 gives one third-row view, and any other ratio
        // adds nothing.
        if (bestProportion.ratio == 1F) {
            //先绑定运营文案
            tvOperation.bindPromotionDesc(promotionInfo?.promotionDesc)
            if (bestProportion.count == 1) {
                //单个商品
                addSingleItemView(context)
            } else {
                //不用三行, 就用半行的
                addHalfRowViews(context, bestProportion)
            }
        } else if (bestProportion.ratio == 0.5F) {
            tvOperation.bindPromotionDesc(promotionInfo?.promotionDesc)
            if (bestProportion.count == 1) {
                //单个商品
                addHalfRowView(context)
            } else {
                addQuarterRowViews(context, bestProportion)
            }
        } else if (bestProportion.ratio == 0.25F) {
            addThirdRowView(context)
        }
    }

    //最多添加两个
    private fun addQuarterRowViews(context: Context, bestProportion: ProportionGoods) {
        // Each quarter view takes half of what is left of half the screen, e.g. a 1080 screen with
        // margin 24, padding 12, spacing 8 and inner padding 12 gives (540 - 56) / 2 = 242.
        val disWidth = (ScreenUtils.getScreenWidth() / 2 - horizontalMargin() -
                horizontalPadding() - itemSpacing() - innerPadding()) / 2

        val addCount = bestProportion.count.coerceAtMost(2)
        for (i in 0 until addCount) {
            // Reads promotionInfo.couponPackList directly rather than couponPacks; a missing index
            // is skipped, so fewer packs yield fewer views.
            promotionInfo?.couponPackList?.getOrNull(i)?.let {
                val quarterRowView = CouponBagQuarterRowView(context)
                val couponPack = it
                quarterRowView.setData(couponPack)
                val layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                layoutParams.width = disWidth.toInt()
                // Only the second view gets the left margin that separates it from the first.
                if (i != 0) {
                    layoutParams.leftMargin = itemLeftMargin().toInt()
                }
                quarterRowView.layoutParams = layoutParams
                llContainer.addView(quarterRowView)
            }
        }
    }

    private fun addHalfRowView(context: Context) {
        // Returns when no packs were built; the pack shown is the first entry of couponPackList.
        couponPacks.isNotEmpty() || return
        promotionInfo?.couponPackList?.get(0)?.let {
            val halfRowView = CouponBagHalfRowView(context)
            val couponPack = it
            halfRowView.setData(couponPack)
            halfRowView.layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            llContainer.addView(halfRowView)
        }
    }

    private fun addHalfRowViews(context: Context, bestProportion: ProportionGoods) {
        // Two half views share the screen minus both outer margins and one gap, e.g. (1080 - 2 *
        // 24 - 8) / 2 = 512.
        val disWidth =
            (ScreenUtils.getScreenWidth() - horizontalMargin() * 2 - itemSpacing()) / 2
        // All or nothing: count 3 with 2 packs adds no views, while count 3 with 3 packs adds the
        // first two.
        if (couponPacks.size < bestProportion.count) {
            return
        }
        val addCount = bestProportion.count.coerceAtMost(2)
        for (i in 0 until addCount) {
            val halfRowView = CouponBagHalfRowView(context)
            val couponPack = couponPacks[i]
            halfRowView.setData(couponPack)
            val layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            layoutParams.width = disWidth.toInt()
            if (i != 0) {
                layoutParams.leftMargin = itemLeftMargin().toInt()
            }
            halfRowView.layoutParams = layoutParams
            llContainer.addView(halfRowView)
        }
    }

    private fun addThirdRowView(context: Context) {
        // Shows only the first pack, at its own wrap-content size.
        couponPacks.isNotEmpty() || return
        val couponPack = couponPacks[0]
        val thirdRowView = CouponBagThirdRowView(context)
        thirdRowView.setData(couponPack)
        llContainer.addView(thirdRowView, WRAP_CONTENT, WRAP_CONTENT)
    }

    private fun addSingleItemView(context: Context) {
        // Shows only the first pack, stretched to the container width.
        couponPacks.isNotEmpty() || return
        val couponPack = couponPacks[0]
        val singleItemView =  CouponBagSingleItemView(context)
        singleItemView.setData(couponPack)
        llContainer.addView(singleItemView, MATCH_PARENT, WRAP_CONTENT)
    }

}
