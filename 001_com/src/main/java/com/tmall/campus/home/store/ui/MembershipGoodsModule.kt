/*
 * Builds the membership goods block. initView inflates the layout, chooses the guide or normal
 * title once, and wires the click handlers. bindPromotion then stores the promotion, converts its
 * items into priceItems through MembershipManager, and calls renderArrangement to rebuild the
 * goods row. The arrangement's column count decides between one wide MSGoodsSingleItemView and
 * several equal-width MembershipGoodsItemView columns, all sized from the width passed in. The
 * stored promotion is shared with the whole-module click handler, so a tap before bindPromotion
 * opens nothing.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.enums.BlockEnum
import shared.app.core.module.membership.MembershipManager
import shared.app.core.module.membership.model.ArrangeInfo
import shared.app.core.module.membership.ui.bindText
import shared.app.core.module.membership.ui.containerPadding
import shared.app.core.module.membership.ui.guideBottomMargin
import shared.app.core.module.membership.ui.itemLeftMargin
import shared.app.core.module.membership.ui.itemSpacing
import shared.app.core.module.membership.ui.openUrl
import shared.app.core.track.TrackHelper
import shared.app.core.view.fastClick
import shared.app.core.view.hide
import shared.app.core.view.show
import shared.app.core.view.util.ClickParams
import shared.app.core.view.util.ResourceHelper
import shared.app.core.view.util.TrackParams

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
    private lateinit var tvOpenSlogan : TextView
    private lateinit var clOpenSlogan: ConstraintLayout
    private lateinit var clGoOpen: ConstraintLayout

    /**
     * Cleared and refilled on every bindPromotion, so items from an earlier promotion never
     * remain.
     */
    private val priceItems = mutableListOf<StoreOperateResourceCode.MembershipPriceItem>()

    /**
     * Read by renderArrangement for the description and exposure tracking, and by the root click
     * handler for its jump URL.
     */
    private var promotion: StoreOperateResourceCode.MembershipPromotion? = null
    private var arrangeInfo: ArrangeInfo? = null

    init {
        initView(context)
    }

    /**
     * Each call replaces the stored promotion and items, then redraws the row from scratch using
     * the given width.
     */
    fun bindPromotion(
        data: StoreOperateResourceCode.MembershipPromotion,
        arrangeInfo: ArrangeInfo,
        width: Int
    ) {
        this.promotion = data
        this.arrangeInfo = arrangeInfo
        priceItems.clear()
        priceItems.addAll(MembershipManager.toPriceItems(data.memberShipPromotionItems))
        renderArrangement(arrangeInfo, width)
    }

    private fun renderArrangement(arrangement: ArrangeInfo, width: Int) {
        // Clearing first keeps repeated binds from stacking old item views beside the new ones.
        llContainer.removeAllViews()
        promotion?.promotionDesc.let {
            tvOperation.bindText(it)
        }
        // Exposure is reported on every render, with track params built from the promotion, or
        // null when none is stored.
        TrackHelper.trackExposure(
            this,
            BlockEnum.NEW_STORE_MODULE_MEMBERSHIP_GOODS.block,
            "0",
            promotion?.let { TrackParams.build(it) }
        )
        // Only a column count of exactly 1 gets the wide card; every other value takes the
        // multi-column path.
        if (arrangement.columnCount == 1) {
            addSingleItem(width)
        } else {
            addGoodsItems(arrangement, width)
        }
    }

    /**
     * With no items nothing is added. Otherwise only the first item is shown, at the width minus
     * container padding, e.g. 1000 - 40 = 960.
     */
    private fun addSingleItem(width: Int) {
        if (priceItems.isEmpty()) {
            return
        }
        val goodsItem =
            MSGoodsSingleItemView(context)
        val layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        layoutParams.width = width - containerPadding().toInt()
        goodsItem.layoutParams = layoutParams
        goodsItem.setData(priceItems[0])
        llContainer.addView(goodsItem)
    }

    private fun addGoodsItems(arrangement: ArrangeInfo, width: Int) {
        // Width left after padding and gaps, split evenly between the columns
        val itemWidth =
            (width - containerPadding() - (arrangement.columnCount - 1) * itemSpacing()) / arrangement.columnCount

        for (index in 0 until minOf(arrangement.columnCount, priceItems.size)) {
            val goodsItemView =
                MembershipGoodsItemView(context)
            // Column index i shows priceItems[i], so item order from toPriceItems is the
            // left-to-right order.
            goodsItemView.setData(priceItems[index])
            val itemParams =
                LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // Example: width 1000, padding 40, spacing 20 and 3 columns give (1000 - 40 - 2*20) /
            // 3 ≈ 306.7, which toInt truncates to 306.
            itemParams.width = itemWidth.toInt()
            // Only columns after the first get a left margin, so the first column starts flush
            // with the container.
            if (index != 0) {
                itemParams.leftMargin = itemLeftMargin().toInt()
            }
            goodsItemView.layoutParams = itemParams
            llContainer.addView(goodsItemView)
        }
    }

    private fun initView(context: Context) {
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
        // Must follow the findViewById calls because it reads llContainer's layout params. It runs
        // only here, so the title style reflects MembershipManager at inflation and is not
        // rechecked by bindPromotion.
        updateTitleStyle()

        // A tap anywhere on the module opens the promotion's jumpUrl and logs the click; with no
        // promotion or no URL the tap does nothing.
        view.fastClick {
            this.promotion?.jumpUrl?.let {
                openUrl(view, it)
                TrackHelper.trackClick(
                    "Page_Home",
                    BlockEnum.NEW_STORE_MODULE_MEMBERSHIP_GOODS.block,
                    ClickParams.build(null, it)
                )
            }
        }

        // Both open-membership entries behave the same. When MembershipManager returns a member
        // URL, the click is logged under the paid-member block and the URL is opened; a null
        // result does nothing.
        clOpenSlogan.fastClick {
            val openLog = MembershipManager.openMemberUrl()
            openLog?.let {
                TrackHelper.trackClick(
                    "Page_Home",
                    BlockEnum.NEW_STORE_MODULE_PAID_MEMBER_ENTRANCE.block,
                    ClickParams.build(null, it)
                )
                openUrl(view, openLog)
            }
        }
        clGoOpen.fastClick {
            val openLog = MembershipManager.openMemberUrl()
            openLog?.let {
                TrackHelper.trackClick(
                    "Page_Home",
                    BlockEnum.NEW_STORE_MODULE_PAID_MEMBER_ENTRANCE.block,
                    ClickParams.build(null, it)
                )
                openUrl(view, it)
            }
        }
    }

    private fun updateTitleStyle() {
        // The params are edited in place and assigned back at the end so the new bottom margin
        // takes effect.
        val containerParams = llContainer.layoutParams as LinearLayout.LayoutParams
        // Guide mode shows the guide title, gives the outer container its background and bottom
        // margin, and fills the slogan. Normal mode clears those and puts the background on the
        // module root instead.
        if (MembershipManager.shouldShowOpenGuide()) {
            groupGuideTitle.show()
            groupNormalTitle.hide()
            llOuterContainer.background = ResourceHelper.getDrawable(R.drawable.bg_open_guide_container)
            containerParams.bottomMargin = guideBottomMargin().toInt()
            tvOpenSlogan.text = MembershipManager.openSlogan()
        } else {
            groupNormalTitle.show()
            groupGuideTitle.hide()
            llOuterContainer.background = null
            containerParams.bottomMargin = 0
            clModuleRoot.background = ResourceHelper.getDrawable(R.drawable.bg_membership_goods_module)
        }
        llContainer.layoutParams = containerParams
    }
}
