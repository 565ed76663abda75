/*
 * Renders a limited-time promotion row from a LimitedTimeActivityInfo. setData stores the
 * activity, converts it into two item lists through CouponInfoConverter, then renderActivity picks
 * one of three layouts from the item counts of the two CouponListStyle arguments. The chosen
 * branch sets the title, fills llContainer with item views sized from parentWidth, reports an
 * exposure, and sets the two flags that the click handler bound in initView reads later to choose
 * its tracking block. A click on the inflated root opens activityInfo.jumpUrl when one is present,
 * so clicks before the first setData do nothing.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.LimitedTimeActivityInfo
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.LimitedTimeActivityItem
import com.tmall.campus.ui.enums.BlockEnum
import lib.shared.core.ui.ViewClickBinder
import lib.shared.core.ui.util.PriceTextFormatter
import lib.shared.core.ui.util.PromotionParamsConverter
import lib.shared.core.ui.util.TrackParamsBuilder
import lib.shared.core.store.promo.CouponInfoConverter
import lib.shared.core.store.promo.style.CouponListStyle
import lib.shared.core.store.promo.dimen.getFixedWidthOffset
import lib.shared.core.store.promo.dimen.getItemSpacing
import lib.shared.core.store.promo.dimen.getSideMargin
import lib.shared.core.store.promo.dimen.setDescText
import lib.shared.core.store.promo.dimen.setJumpUrl
import lib.shared.core.tracking.ExposureTracker

/**
 * 限时优惠模块
 * 布局结构：Title + OperateDesc + N 个商品 Item
 * 支持三种变体：仅特价商品 / 仅满减商品 / 二者兼有
 */
class LimitedTimeDiscountModule @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var llContainer: LinearLayout

    private lateinit var tvModuleTitle: TextView
    private lateinit var tvOperation: TextView
    /**
     * Set by setData and read at click time by the handler from initView, so a click always uses
     * the latest bound activity.
     */
    private var activityInfo: LimitedTimeActivityInfo? = null
    private var specialOfferGoods: CouponListStyle? = null
    private var fullReductionGoods: CouponListStyle? = null
    
    // 存储列表数据用于展示
    private val specialOfferItems = ArrayList<LimitedTimeActivityItem>()
    /**
     * Both lists are refilled on every setData and indexed by position in the add methods, so each
     * must hold at least as many entries as the count of its matching CouponListStyle; a shorter
     * list throws IndexOutOfBoundsException.
     */
    private val fullReductionItems = ArrayList<LimitedTimeActivityItem>()
    // 是否有限时优惠（为了统计）
    private var isLimitedTimeDiscount = false
    /**
     * Read only when isLimitedTimeDiscount is false; the mixed branch leaves it at its previous
     * value, which the click handler then ignores.
     */
    private var isSpecialOffer = false

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.module_limited_time_discount, this, true)
        llContainer = view.findViewById(R.id.ll_container)
        tvModuleTitle = view.findViewById(R.id.tv_title)
        tvOperation = view.findViewById(R.id.tv_operation)
        
        // Bound once to the whole inflated view. Without a jumpUrl a click neither navigates nor
        // sends a click event.
        ViewClickBinder.bindClick(view) {
            activityInfo?.jumpUrl?.let {
                view.setJumpUrl(it)
                if (isLimitedTimeDiscount) {
                    ExposureTracker.click(
                        "Page_Home",
                        BlockEnum.NEW_STORE_MODULE_LIMITED_TIME_DISCOUNT.block,
                        TrackParamsBuilder.build(null, activityInfo ?: "")
                    )
                } else {
                    // Picks the same block that renderActivity used for the exposure, so the click
                    // and the exposure of one render are reported under one block.
                    val blockName = if (isSpecialOffer)  BlockEnum.NEW_STORE_MODULE_SPECIAL_OFFER_GOODS.block
                    else BlockEnum.NEW_STORE_MODULE_FULL_REDUCTION_GOODS.block
                    ExposureTracker.click(
                        "Page_Home",
                        blockName,
                        TrackParamsBuilder.build(null, activityInfo ?: "")
                    )
                }
            }
        }
    }
    
    /**
     * parentWidth is the width that item widths are derived from. Calling this again replaces all
     * earlier content, title and flags.
     */
    fun setData(activityInfo: LimitedTimeActivityInfo, specialOfferGoods: CouponListStyle?, fullReductionGoods: CouponListStyle?, parentWidth: Int) {
        this.activityInfo = activityInfo
        this.specialOfferGoods = specialOfferGoods
        this.fullReductionGoods = fullReductionGoods
        // Clearing before refilling keeps a reused module from indexing items of an earlier
        // activity.
        specialOfferItems.clear()
        fullReductionItems.clear()
        specialOfferItems.addAll(CouponInfoConverter.toSpecialOfferItems(activityInfo))
        fullReductionItems.addAll(CouponInfoConverter.toFullReductionItems(activityInfo))
        
        renderActivity(specialOfferGoods, fullReductionGoods, parentWidth)
    }

    /**
     * 渲染活动
     */
    private fun renderActivity(
        specialOfferGoods: CouponListStyle?,
        fullReductionGoods: CouponListStyle?,
        parentWidth: Int
    ) {
        // Removes the views of any earlier render; without this, items would pile up across
        // setData calls.
        llContainer.removeAllViews()
        // A null style counts as zero items.
        val offerNum = specialOfferGoods?.count() ?: 0
        val goodsNum = fullReductionGoods?.count() ?: 0

        // 设置 Operation Desc
        tvOperation.setDescText(activityInfo?.promotionDesc)


        // Branch examples for (offerNum, goodsNum): (0, 3) gives full reduction only, (2, 0) gives
        // special offer only, (2, 3) gives mixed. (0, 0) also falls to else and is titled and
        // exposed as a limited-time discount.
        when {

            offerNum == 0 && goodsNum != 0 -> {

                isLimitedTimeDiscount = false
                isSpecialOffer = false

                tvModuleTitle.text = PriceTextFormatter.getString(R.string.store_full_reduction_title)
                // Exactly one item uses the wide FRGoodsSingleItemView; two or more share the row
                // in equal widths.
                if (goodsNum == 1){
                    // 仅满减
                    addSingleFullReductionItem(parentWidth)
                }else{
                    // 仅满减
                    addFullReductionItems(fullReductionGoods, parentWidth)
                }
                // Each render reports exactly one exposure, under the block of the branch that was
                // chosen.
                ExposureTracker.expose(
                    this, BlockEnum.NEW_STORE_MODULE_FULL_REDUCTION_GOODS.block, "0", activityInfo?.let { PromotionParamsConverter.convert(it) }
                )
            }


            goodsNum == 0 && offerNum != 0 -> {

                isLimitedTimeDiscount = false
                isSpecialOffer = true

                // 仅特价商品
                tvModuleTitle.text = PriceTextFormatter.getString(R.string.store_special_offer_title)
                if (offerNum == 1){
                    addSingleSpecialOfferItem(parentWidth)
                }else{
                    addSpecialOfferItems(specialOfferGoods, parentWidth)
                }
                ExposureTracker.expose(
                    this, BlockEnum.NEW_STORE_MODULE_SPECIAL_OFFER_GOODS.block, "0", activityInfo?.let { PromotionParamsConverter.convert(it) }
                )
            }



            else -> {
                isLimitedTimeDiscount = true

                // 两者都有
                tvModuleTitle.text = PriceTextFormatter.getString(R.string.store_limited_time_discount_title)
                // 先添加特价，再添加满减
                addMixedItems(specialOfferGoods, fullReductionGoods, parentWidth)
                ExposureTracker.expose(
                    this, BlockEnum.NEW_STORE_MODULE_LIMITED_TIME_DISCOUNT.block, "0", activityInfo?.let { PromotionParamsConverter.convert(it) }
                )
            }
        }
    }


    
    /**
     * 添加混合项（先特价后满减）
     */
    private fun addMixedItems(
        specialOfferGoods: CouponListStyle?,
        fullReductionGoods: CouponListStyle?,
        parentWidth: Int
    ) {
        // Returns early only when both styles are null; a non-null style with a zero count goes
        // on, and its loop adds nothing.
        if (specialOfferGoods == null && fullReductionGoods == null) return

        val offerNum = specialOfferGoods?.count() ?: 0
        val goodsNum = fullReductionGoods?.count() ?: 0
        // Width example, if the side margin is 20 and the spacing is 10: parentWidth 1000 with two
        // special and one full-reduction item gives (1000 - 40 - 20) / 3 = 313.33, and each item
        // is set to 313 after truncation.
        val totalItems = offerNum + goodsNum
        // 动态计算item宽度
        val itemWidth = (parentWidth - getSideMargin() * 2 - (getItemSpacing() * (totalItems - 1))) / totalItems.toFloat()
        
        // 添加特价商品
        for (i in 0 until offerNum) {
            val itemView = SpecialOfferGoodsItemView(context)
            itemView.setData(specialOfferItems[i])

            val layoutParams = LinearLayout.LayoutParams(
                WRAP_CONTENT,
                WRAP_CONTENT
            ).apply {
                width = itemWidth.toInt()
                // The first item gets no left margin, so the row has totalItems - 1 gaps, matching
                // the spacing subtracted in the width formula.
                if (i != 0) {
                    leftMargin = getItemSpacing().toInt()
                }
            }
            itemView.layoutParams = layoutParams
            llContainer.addView(itemView)
        }

        // 添加满减商品
        for (i in 0 until goodsNum) {
            val itemView = FullReductionItemView(context)
            itemView.setData(fullReductionItems[i])
            val layoutParams = LinearLayout.LayoutParams(
                WRAP_CONTENT,
                WRAP_CONTENT
            ).apply {
                width = itemWidth.toInt()
                // The margin is unconditional because this method runs only from the else branch.
                // When goodsNum is non-zero there, offerNum is too, so at least one special-offer
                // item always comes first.
                leftMargin = getItemSpacing().toInt()
            }
            itemView.layoutParams = layoutParams
            llContainer.addView(itemView)
        }


    }
    
    /**
     * 添加特价商品项
     */
    private fun addSpecialOfferItems(data: CouponListStyle?, parentWidth: Int) {
        val itemNum = data?.count() ?: 0
        // Same equal-share formula as addMixedItems, with itemNum items and itemNum - 1 gaps.
        // renderActivity calls this only when there are two or more items.
        val itemWidth = (parentWidth - getSideMargin() * 2 - (getItemSpacing() * (itemNum - 1))) / itemNum.toFloat()

        for (i in 0 until itemNum) {
            val itemView = SpecialOfferGoodsItemView(context)
            itemView.setData(specialOfferItems[i])

            val layoutParams = LinearLayout.LayoutParams(
                WRAP_CONTENT,
                WRAP_CONTENT
            ).apply {
                width = itemWidth.toInt()
                if (i != 0) {
                    leftMargin = getItemSpacing().toInt()
                }
            }
            itemView.layoutParams = layoutParams
            llContainer.addView(itemView)
        }

    }
    
    /**
     * 添加单个特价商品项
     */
    private fun addSingleSpecialOfferItem(parentWidth: Int) {
        // Called only when offerNum is 1, and reads specialOfferItems[0] without a check, so that
        // list must not be empty.
        val itemView = SOGoodsSingleItemView(context)
        itemView.setData(specialOfferItems[0])
        // 单个item
        val itemWidth = parentWidth - getFixedWidthOffset().toInt()
        val layoutParams = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        ).apply {
            // A single item takes the parent width minus one fixed offset instead of the
            // side-margin and spacing formula.
            width = itemWidth
        }
        itemView.layoutParams = layoutParams
        llContainer.addView(itemView)
    }
    
    /**
     * 添加满减商品项
     */
    private fun addFullReductionItems(data: CouponListStyle?, parentWidth: Int) {
        // A null style adds nothing to the row.
        data?.also {
            val itemNum = it.count()
            val itemWidth = (parentWidth - getSideMargin() * 2 - (getItemSpacing() * (itemNum - 1))) / itemNum.toFloat()
            for (i in 0 until itemNum) {
                val itemView = FullReductionItemView(context)
                itemView.setData(fullReductionItems[i])
                val layoutParams = LinearLayout.LayoutParams(
                    WRAP_CONTENT, WRAP_CONTENT
                ).apply {
                    width = itemWidth.toInt()
                    if (i != 0) {
                        leftMargin = getItemSpacing().toInt()
                    }
                }
                itemView.layoutParams = layoutParams
                llContainer.addView(itemView)
            }

        }
    }
    
    /**
     * 添加单个满减商品项
     */
    private fun addSingleFullReductionItem(parentWidth: Int) {
        // An empty list leaves the row empty, while the title and exposure already set by
        // renderActivity still stand.
        if (fullReductionItems.isEmpty()) return

        val item = fullReductionItems[0]
        val itemView = FRGoodsSingleItemView(context)
        // 单个item
        val itemWidth = parentWidth - getFixedWidthOffset().toInt()
        val layoutParams = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        ).apply { width = itemWidth }
        itemView.layoutParams = layoutParams
        itemView.setData(item)
        llContainer.addView(itemView)
    }
}
