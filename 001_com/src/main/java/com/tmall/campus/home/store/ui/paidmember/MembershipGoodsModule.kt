/*
 * Shows a membership goods card on the home store page: it inflates its layout once, picks an
 * open-guide header or a normal header, and wires clicks to URL opening plus click tracking. Each
 * bind stores the promotion and its style, rebuilds the price item list from CouponInfoConverter,
 * then clears the inner container and refills it with either one wide single item view or one item
 * view per column. The root click handler reads the promotion stored by the latest bind, so it
 * does nothing before the first bind. The header choice is made only at construction, never on
 * bind.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import base.app.common.biz.member.CouponInfoConverter
import base.app.common.biz.member.ext.bindText
import base.app.common.biz.member.ext.goodsHorizontalPadding
import base.app.common.biz.member.ext.goodsItemMargin
import base.app.common.biz.member.ext.goodsItemSpacing
import base.app.common.biz.member.ext.guideContainerBottomMargin
import base.app.common.biz.member.ext.openUrl
import base.app.common.biz.member.model.CouponListStyle
import base.app.common.track.ExposureTracker
import base.app.common.ui.hide
import base.app.common.ui.setClickAction
import base.app.common.ui.show
import base.app.common.ui.util.PromotionParamsConverter
import base.app.common.ui.util.ResourceProvider
import base.app.common.ui.util.TrackParamsBuilder
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.enums.BlockEnum

class MembershipGoodsModule @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {
    private lateinit var llContainer: LinearLayout
    private lateinit var tvOperation: TextView
    private lateinit var groupNormalTitle: Group
    private lateinit var groupGuideTitle: Group
    private lateinit var llOuterContainer: LinearLayout
    private lateinit var clModuleRoot: ConstraintLayout
    private lateinit var tvOpenSlogan: TextView
    private lateinit var clOpenSlogan: ConstraintLayout
    private lateinit var clGoOpen: ConstraintLayout
    /**
     * Null until bind; read by the root click handler and by bindPromotion.
     */
    private var promotion: StoreOperateResourceCode.MembershipPromotion? = null
    private var arrangeInfo: CouponListStyle? = null
    /**
     * Replaced wholesale on every bind, and item views are built from it in index order.
     */
    private val priceItems = mutableListOf<StoreOperateResourceCode.MembershipPriceItem>()

    init {
        initView(context)
    }

    /**
     * groupContainerWidth is the width the item widths are derived from. Clearing before addAll
     * keeps items from an earlier bind out of the new layout.
     */
    fun bind(data: StoreOperateResourceCode.MembershipPromotion, arrangeInfo: CouponListStyle, groupContainerWidth: Int) {
        this.promotion = data
        this.arrangeInfo = arrangeInfo
        this.priceItems.clear()
        this.priceItems.addAll(CouponInfoConverter.getPriceItems(data))
        bindPromotion(arrangeInfo, groupContainerWidth)
    }

    private fun initView(context: Context) {
        // With attachToRoot true the layout becomes this view's children, so the lookups below
        // search the inflated tree.
        val view = LayoutInflater.from(context).inflate(R.layout.module_membership_goods, this, true)
        llContainer = view.findViewById(R.id.ll_container)
        tvOperation = view.findViewById(R.id.tv_operation)
        groupNormalTitle = view.findViewById(R.id.group_normal_title)
        groupGuideTitle = view.findViewById(R.id.group_guide_title)
        llOuterContainer = view.findViewById(R.id.ll_outer_container)
        clModuleRoot = view.findViewById(R.id.cl_module_root)
        tvOpenSlogan = view.findViewById(R.id.tv_open_slogan)
        clGoOpen = view.findViewById(R.id.cl_go_open)
        clOpenSlogan = view.findViewById(R.id.cl_paid_vip_slogan)

        updateTitleVisibility()

        // Opens the promotion's jumpUrl and then tracks the click; a null promotion or null
        // jumpUrl makes the tap a no-op.
        view.setClickAction {
            promotion?.jumpUrl?.let {
                openUrl(view, it)
                ExposureTracker.trackClick("Page_Home", BlockEnum.NEW_STORE_MODULE_MEMBERSHIP_GOODS.block, TrackParamsBuilder.buildParams(null as Int?, it))
            }
        }

        // The slogan area and the go-open area below share the same open URL and tracking block,
        // and both track before opening.
        clOpenSlogan.setClickAction {
            CouponInfoConverter.getOpenJumpUrl()?.let {
                ExposureTracker.trackClick("Page_Home", BlockEnum.NEW_STORE_MODULE_PAID_MEMBER_ENTRANCE.block, TrackParamsBuilder.buildParams(null as Int?, it))
                openUrl(view, it)
            }
        }

        clGoOpen.setClickAction {
            CouponInfoConverter.getOpenJumpUrl()?.let {
                ExposureTracker.trackClick("Page_Home", BlockEnum.NEW_STORE_MODULE_PAID_MEMBER_ENTRANCE.block, TrackParamsBuilder.buildParams(null as Int?, it))
                openUrl(view, it)
            }
        }
    }

    /**
     * Guide mode gives the outer container a background and llContainer a bottom margin. Normal
     * mode clears that background, zeroes the margin and puts the background on the module root
     * instead.
     */
    private fun updateTitleVisibility() {
        val layoutParams = llContainer.layoutParams as LinearLayout.LayoutParams
        if (CouponInfoConverter.isShowOpenGuide()) {
            groupGuideTitle.show()
            groupNormalTitle.hide()
            llOuterContainer.setBackground(ResourceProvider.getDrawable(R.drawable.bg_open_guide_container))
            layoutParams.bottomMargin = guideContainerBottomMargin().toInt()
            tvOpenSlogan.setText(CouponInfoConverter.getOpenSlogan())
        } else {
            groupNormalTitle.show()
            groupGuideTitle.hide()
            llOuterContainer.setBackground(null)
            layoutParams.bottomMargin = 0
            clModuleRoot.setBackground(ResourceProvider.getDrawable(R.drawable.bg_membership_goods_module))
        }
        // Setting the params back is what makes the changed margin take effect.
        llContainer.setLayoutParams(layoutParams)
    }

    private fun bindPromotion(arrangeInfo: CouponListStyle, groupContainerWidth: Int) {
        // Clearing first stops repeated binds from stacking item views.
        llContainer.removeAllViews()
        bindText(tvOperation, promotion?.promotionDesc)
        ExposureTracker.trackExposure(this, BlockEnum.NEW_STORE_MODULE_MEMBERSHIP_GOODS.block, "0", promotion?.let { PromotionParamsConverter.toTrackParams(it) })
        // A single column uses the wide single item layout; any other count goes through the
        // column layout.
        if (arrangeInfo.getColumnCount() == 1) {
            addSingleItem(groupContainerWidth)
        } else {
            addItemViews(arrangeInfo, groupContainerWidth)
        }
    }

    private fun addSingleItem(groupContainerWidth: Int) {
        // With no items nothing is added; otherwise only the first item is shown.
        if (priceItems.isEmpty()) return
        val singleItemView = MSGoodsSingleItemView(context)
        val layoutParams = LinearLayout.LayoutParams(-2, -2)
        // The single item spans the container width minus the horizontal padding.
        layoutParams.width = groupContainerWidth - goodsHorizontalPadding().toInt()
        singleItemView.setLayoutParams(layoutParams)
        singleItemView.setData(priceItems[0])
        llContainer.addView(singleItemView)
    }

    private fun addItemViews(arrangeInfo: CouponListStyle, groupContainerWidth: Int) {
        // Each column gets an equal share after removing the padding and the gaps between columns.
        // For example, width 360, padding 24, spacing 8 and 3 columns give (360 − 24 − 16) / 3 ≈
        // 106.7, truncated to 106 below.
        val width = (groupContainerWidth - goodsHorizontalPadding() - goodsItemSpacing() * (arrangeInfo.getColumnCount() - 1).toFloat()) / arrangeInfo.getColumnCount()
        // With 3 columns but only 2 items, two views are added and the third column stays empty;
        // extra items beyond the column count are dropped.
        val count = minOf(arrangeInfo.getColumnCount(), priceItems.size)
        // Column i shows priceItems[i]; when there are fewer items than columns, only the available items are shown.
        for (index in 0 until count) {
            val itemView = MembershipGoodsItemView(context)
            itemView.setData(priceItems[index])
            val layoutParams = LayoutParams(-2, -2)
            layoutParams.width = width.toInt()
            // Only items after the first get a left margin, so gaps appear between items and not
            // before the first one.
            if (index != 0) {
                layoutParams.leftMargin = goodsItemMargin().toInt()
            }
            itemView.setLayoutParams(layoutParams)
            llContainer.addView(itemView)
        }
    }
}
