/*
 * Renders a store coupon-center block whose layout depends on a goods proportion. bindData saves
 * the promotion, refills the coupon list from the repository, then calls renderByStyle.
 * renderByStyle clears the container and picks a row layout from the proportion's ratio and count.
 * Each add helper builds row views from couponInfos and appends them to llContainer, so every bind
 * replaces the previous rows. initView runs from init before any bind, because it sets the
 * lateinit views and a click handler that reads the current promotion when the click happens.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.enums.BlockEnum
import framework.toolkit.app.home.store.StoreGoodsRepository
import framework.toolkit.app.home.store.ext.bindJumpUrl
import framework.toolkit.app.home.store.ext.bindPromotionDesc
import framework.toolkit.app.home.store.ext.edgeMargin
import framework.toolkit.app.home.store.ext.itemSpacing
import framework.toolkit.app.home.store.model.ProportionGoods
import framework.toolkit.app.track.Tracker
import framework.toolkit.app.ui.onClick
import framework.toolkit.app.ui.params.JumpParamsBuilder
import framework.toolkit.app.ui.params.StoreExposureParams
import framework.toolkit.app.utils.ScreenUtils
import kotlin.math.min

/**
 * 店铺券中心
 */
class CouponCenterModule @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private lateinit var llContainer: LinearLayout
    private lateinit var moduleTitle: TextView
    private lateinit var tvOperation: TextView

    /**
     * Last promotion passed to bindData. Exposure tracking, description binding and the click
     * handler all read it, and it stays null until the first bind.
     */
    private var promotion: StoreOperateResourceCode.CouponListPromotion? = null
    /**
     * Cleared and refilled in place on every bind rather than reassigned. The add helpers read it
     * by index, so bindData must fill it before calling renderByStyle.
     */
    private var couponInfos: MutableList<StoreOperateResourceCode.CouponCenterInfo> = ArrayList()

    init {
        initView(context)
    }

    fun bindData(
        promotion: StoreOperateResourceCode.CouponListPromotion?,
        proportion: ProportionGoods?
    ) {
        this.promotion = promotion
        this.couponInfos.clear()
        this.couponInfos.addAll(StoreGoodsRepository.couponInfos(promotion))
        renderByStyle(proportion)
    }

    private fun renderByStyle(proportion: ProportionGoods?) {
        // 移除所有视图
        llContainer.removeAllViews()
        // Without a proportion the module stays empty: the old rows are already removed, no
        // exposure is tracked, and tvOperation keeps its earlier text.
        proportion ?: return
        Tracker.trackExposure(
            this,
            BlockEnum.NEW_STORE_MODULE_COUPON_CENTER.block,
            "0",
            promotion?.let { StoreExposureParams.fromPromotion(it) }
        )
        // Floats are compared exactly, so only ratios of exactly 1, 0.5 or 0.25 add anything. Any
        // other ratio still tracks the exposure but leaves the container empty.
        val ratio = proportion.ratio()
        if (ratio == 1f) {
            tvOperation.bindPromotionDesc(promotion?.promotionDesc)
            if (proportion.count() == 1) {
                // 一行一个
                addSingleItem(context)
            } else {
                // 一行两个
                addTwoHalfRows(context, proportion)
            }
        } else if (ratio == 0.5f) {
            tvOperation.bindPromotionDesc(promotion?.promotionDesc)
            if (proportion.count() == 1) {
                addHalfRow(context)
            } else {
                // 两个 1/4 一行
                addTwoQuarterRow(context)
            }
        } else if (ratio == 0.25f) {
            // Unlike the other two ratios, this branch does not rebind tvOperation, so the text
            // from an earlier bind stays.
            addQuarterRow(context)
        }
    }

    /**
     * 添加两个单券
     */
    private fun addTwoHalfRows(context: Context, proportion: ProportionGoods) {
        // 两个 1/2 一行
        val width = (ScreenUtils.screenWidth() - edgeMargin() * 2 - itemSpacing()) / 2
        // Each half is (screen width - 2 edge margins - one item spacing) / 2. For example, 375
        // wide with margins of 12 and spacing of 8 gives (375-24-8)/2 = 171.5, which toInt below
        // cuts to 171. Capping the count at 2 adds at most two views.
        val size = min(min(proportion.count(), couponInfos.size), 2)
        for (index in 0 until size) {
            val couponInfo = couponInfos[index]
            val goodsView = CouponCenterHalfRowView(context)
            goodsView.setData(couponInfo)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Only the second view gets a left margin, so the gap between the two is exactly the
            // one itemSpacing taken out of the width formula.
            if (index != 0) {
                layoutParams.leftMargin = itemSpacing().toInt()
            }
            layoutParams.width = width.toInt()
            goodsView.layoutParams = layoutParams
            llContainer.addView(goodsView)
        }
    }

    /**
     * 添加一个四分之一券
     */
    private fun addQuarterRow(context: Context) {
        if (couponInfos.isEmpty()) return
        val goodsView = CouponCenterQuarterView(context)
        goodsView.setData(couponInfos[0])
        // The quarter card fills the container in both width and height, unlike the other rows,
        // which wrap their height.
        llContainer.addView(goodsView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * 添加一个半券
     */
    private fun addHalfRow(context: Context) {
        if (couponInfos.isEmpty()) return
        val goodsView = CouponCenterHalfRowView(context)
        goodsView.setData(couponInfos[0])
        val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        goodsView.layoutParams = layoutParams
        llContainer.addView(goodsView)
    }

    /**
     * 添加一个单券
     */
    private fun addSingleItem(context: Context) {
        if (couponInfos.isEmpty()) return
        val couponInfo = couponInfos[0]
        val ccSingleItemView = CCSingleItemView(context)
        ccSingleItemView.setData(couponInfo)
        llContainer.addView(ccSingleItemView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * 添加两个四分之一单券
     */
    private fun addTwoQuarterRow(context: Context) {
        // 两个 1/4 一行
        val ccTwoQuarterRowView = CCTwoQuarterRowView(context)
        // Passes the whole list, so the child view decides how many coupons it shows.
        ccTwoQuarterRowView.setData(couponInfos)
        val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        ccTwoQuarterRowView.layoutParams = layoutParams
        llContainer.addView(ccTwoQuarterRowView)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.module_coupon_center, this, true)
        llContainer = view.findViewById(R.id.ll_container)
        moduleTitle = view.findViewById(R.id.tv_module_title)
        tvOperation = view.findViewById(R.id.tv_operation)
        // 添加点击事件
        view.onClick {
            // A click does nothing until a promotion with a non-null jumpUrl is bound. Click
            // tracking fires only after the jump URL is bound.
            val prom = promotion ?: return@onClick
            val jumpUrl = prom.jumpUrl ?: return@onClick
            view.bindJumpUrl(jumpUrl)
            Tracker.trackClick(
                "Page_Home",
                BlockEnum.NEW_STORE_MODULE_COUPON_CENTER.block,
                promotion?.let { JumpParamsBuilder.jumpParams(null, it) }
            )
        }
    }
}
