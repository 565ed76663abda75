/*
 * Renders a store's limited-time promotion as a row of goods cards inside a ConstraintLayout.
 * setData stores the activity info, refills the special-offer and full-reduction item lists from
 * StoreGoodsRepository, then calls refreshModule. refreshModule picks one of three layouts from
 * the two ProportionGoods counts: full-reduction only, special-offer only, or mixed. It sets the
 * title and mode flags and reports an exposure. The mode flags from the latest refresh decide
 * which block a click on the module reports. Cards are drawn by count but filled by index from the
 * item lists, so each list must hold at least as many items as its count.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.LimitedTimeActivityInfo
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.LimitedTimeActivityItem
import com.tmall.campus.ui.enums.BlockEnum
import shared.tools.core.widget.ViewUtils
import shared.tools.core.widget.helper.JumpParamsBuilder
import shared.tools.core.widget.helper.ResourceHelper
import shared.tools.core.widget.helper.StoreExposureParams
import shared.tools.core.home.store.StoreGoodsRepository
import shared.tools.core.home.store.model.ProportionGoods
import shared.tools.core.home.store.ext.AmountTextBinder
import shared.tools.core.track.Tracker

class LimitedTimeDiscountModule : ConstraintLayout {

    @kotlin.jvm.JvmOverloads
    constructor(context: Context) : this(context, null)

    @kotlin.jvm.JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    /**
     * The other two constructors chain into this one, so initView runs once per instance.
     */
    @kotlin.jvm.JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        // With attachToRoot set to true, inflate returns this module, so the lookups below search
        // the module's own children.
        val root = LayoutInflater.from(context).inflate(R.layout.module_limited_time_discount, this, true)
        llContainer = root.findViewById(R.id.ll_container)
        tvModuleTitle = root.findViewById(R.id.tv_title)
        tvOperation = root.findViewById(R.id.tv_operation)

        // A tap does nothing unless both activityInfo and its jumpUrl are present. Otherwise it
        // opens the URL and reports the block that matches the current mode flags.
        ViewUtils.setOnClick(root) {
            activityInfo?.jumpUrl?.let {
                AmountTextBinder.openUrl(root, it)

                if (limitedTimeMode) {
                    Tracker.trackClick("Page_Home", BlockEnum.NEW_STORE_MODULE_LIMITED_TIME_DISCOUNT.getBlock(), JumpParamsBuilder.build(null, activityInfo ?: ""))
                } else {
                    Tracker.trackClick("Page_Home", (if (specialOfferMode) BlockEnum.NEW_STORE_MODULE_SPECIAL_OFFER_GOODS else BlockEnum.NEW_STORE_MODULE_FULL_REDUCTION_GOODS).getBlock(), JumpParamsBuilder.build(null, activityInfo ?: ""))
                }
            }
        }
    }

    private lateinit var llContainer: LinearLayout
    private lateinit var tvModuleTitle: TextView
    private lateinit var tvOperation: TextView
    /**
     * Only read when limitedTimeMode is false; it then tells the special-offer block apart from
     * the full-reduction block.
     */
    private var specialOfferMode = false
    private var limitedTimeMode = false

    private var specialOfferInfo: ProportionGoods? = null
    private var fullReductionInfo: ProportionGoods? = null
    private var activityInfo: LimitedTimeActivityInfo? = null
    /**
     * Filled only by setData and read by position in the add methods below, so refreshModule alone
     * sees the items from the last setData.
     */
    private val specialOfferItems: MutableList<LimitedTimeActivityItem> = mutableListOf()
    private val fullReductionItems: MutableList<LimitedTimeActivityItem> = mutableListOf()
    /**
     * The lists are cleared before being refilled, so repeated calls replace the items rather than
     * append to them.
     */
    fun setData(info: LimitedTimeActivityInfo, specialOfferInfo: ProportionGoods?, fullReductionInfo: ProportionGoods?, width: Int) {
        activityInfo = info
        this.specialOfferInfo = specialOfferInfo
        this.fullReductionInfo = fullReductionInfo
        specialOfferItems.clear()
        fullReductionItems.clear()
        specialOfferItems.addAll(StoreGoodsRepository.getSpecialOfferItems(info))
        fullReductionItems.addAll(StoreGoodsRepository.getFullReductionItems(info))

        refreshModule(specialOfferInfo, fullReductionInfo, width)
    }

    /**
     * Old cards are removed first, so each call rebuilds the row. For example, counts 0 and 2 give
     * two full-reduction cards, 1 and 0 give one wide special-offer card, and 2 and 1 give the
     * mixed row. When both counts are 0, the mixed branch is reached too.
     */
    fun refreshModule(specialOfferInfo: ProportionGoods?, fullReductionInfo: ProportionGoods?, width: Int) {
        llContainer.removeAllViews()

        val specialOfferCount = specialOfferInfo?.count() ?: 0
        val fullReductionCount = fullReductionInfo?.count() ?: 0
        // Bound on every refresh, before the branch is chosen, so all three layouts show the same
        // promotion text.
        AmountTextBinder.bindText(tvOperation, activityInfo?.promotionDesc)

        if (specialOfferCount == 0 && fullReductionCount != 0) {
            // Both flags are reset here so that a later click reports the full-reduction block.
            limitedTimeMode = false
            specialOfferMode = false
            tvModuleTitle.text = ResourceHelper.getString(R.string.store_full_reduction_title)
            if (fullReductionCount == 1) {
                addSingleFullReductionView(width)
            } else {
                addFullReductionViews(fullReductionInfo, width)
            }
            // Exposure parameters are built only when activityInfo is set; otherwise null is
            // passed.
            Tracker.trackExposure(this, BlockEnum.NEW_STORE_MODULE_FULL_REDUCTION_GOODS.getBlock(), "0", activityInfo?.let { StoreExposureParams.build(it) })
            return
        }

        if (fullReductionCount == 0 && specialOfferCount != 0) {
            limitedTimeMode = false
            specialOfferMode = true
            tvModuleTitle.text = ResourceHelper.getString(R.string.store_special_offer_title)
            if (specialOfferCount == 1) {
                addSingleSpecialOfferView(width)
            } else {
                addSpecialOfferViews(specialOfferInfo, width)
            }
            Tracker.trackExposure(this, BlockEnum.NEW_STORE_MODULE_SPECIAL_OFFER_GOODS.getBlock(), "0", activityInfo?.let { StoreExposureParams.build(it) })
            return
        }

        // specialOfferMode keeps its earlier value, but the click handler does not read it while
        // limitedTimeMode is true.
        limitedTimeMode = true
        tvModuleTitle.text = ResourceHelper.getString(R.string.store_limited_time_discount_title)
        addMixedViews(specialOfferInfo, fullReductionInfo, width)
        Tracker.trackExposure(this, BlockEnum.NEW_STORE_MODULE_LIMITED_TIME_DISCOUNT.getBlock(), "0", activityInfo?.let { StoreExposureParams.build(it) })
    }

    /**
     * The single card takes the full width minus singleItemMargin. For example, a width of 1000
     * with a margin of 60 gives 940.
     */
    private fun addSingleSpecialOfferView(width: Int) {
        val item = SOGoodsSingleItemView(context)
        item.setData(specialOfferItems[0])
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.width = width - AmountTextBinder.singleItemMargin().toInt()
        item.layoutParams = params
        llContainer.addView(item)
    }

    private fun addSingleFullReductionView(width: Int) {
        // Returns without adding a card when the item list is empty.
        if (fullReductionItems.isEmpty()) return
        val item = FRGoodsSingleItemView(context)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.width = width - AmountTextBinder.singleItemMargin().toInt()
        item.layoutParams = params
        item.setData(fullReductionItems[0])
        llContainer.addView(item)
    }

    private fun addMixedViews(specialOfferInfo: ProportionGoods?, fullReductionInfo: ProportionGoods?, width: Int) {
        if (specialOfferInfo == null && fullReductionInfo == null) {
            return
        }
        val specialOfferCount = specialOfferInfo?.count() ?: 0
        val fullReductionCount = fullReductionInfo?.count() ?: 0
        // For example, a width of 1000 with padding 30, spacing 10 and 3 items gives (1000 − 60 −
        // 20) / 3 ≈ 306.7, which toInt later truncates to 306.
        val itemCount = specialOfferCount + fullReductionCount
        // Width left after the side paddings and the gaps between items, shared evenly
        val itemWidth =
            (width - AmountTextBinder.horizontalPadding() * 2 - (AmountTextBinder.itemSpacing() * (itemCount - 1))) / itemCount
        // Special-offer cards come first. Only the very first card has no left margin, which keeps
        // the row flush with the padding.
        for (i in 0 until specialOfferCount) {
            val item = SpecialOfferGoodsItemView(context)
            item.setData(specialOfferItems[i])
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.width = itemWidth.toInt()
            if (i != 0) {
                params.leftMargin = AmountTextBinder.itemSpacing().toInt()
            }
            item.layoutParams = params
            llContainer.addView(item)
        }
        // This branch is reached only when both counts are non-zero or both are zero, so the
        // full-reduction cards always follow at least one special-offer card.
        for (i in 0 until fullReductionCount) {
            val item = FullReductionItemView(context)
            item.setData(fullReductionItems[i])
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.width = itemWidth.toInt()
            // Every full-reduction card gets the spacing, because even the first one follows a
            // special-offer card.
            params.leftMargin = AmountTextBinder.itemSpacing().toInt()
            item.layoutParams = params
            llContainer.addView(item)
        }
    }

    /**
     * Cards share the padded width evenly. For example, a width of 1000 with padding 30, spacing
     * 10 and 2 items gives (1000 − 60 − 10) / 2 = 465 each.
     */
    private fun addSpecialOfferViews(specialOfferInfo: ProportionGoods?, width: Int) {
        val specialOfferCount = specialOfferInfo?.count() ?: 0
        val itemWidth =
            (width - AmountTextBinder.horizontalPadding() * 2 - (AmountTextBinder.itemSpacing() * (specialOfferCount - 1))) / specialOfferCount
        for (i in 0 until specialOfferCount) {
            val item = SpecialOfferGoodsItemView(context)
            item.setData(specialOfferItems[i])
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.width = itemWidth.toInt()
            if (i != 0) {
                params.leftMargin = AmountTextBinder.itemSpacing().toInt()
            }
            item.layoutParams = params
            llContainer.addView(item)
        }
    }

    private fun addFullReductionViews(fullReductionInfo: ProportionGoods?, width: Int) {
        // When fullReductionInfo is null, no cards are added. The count taken here must not exceed
        // fullReductionItems.size, because items are read by index.
        fullReductionInfo?.let {
            val fullReductionCount = it.count()
            val itemWidth =
                (width - AmountTextBinder.horizontalPadding() * 2 - (AmountTextBinder.itemSpacing() * (fullReductionCount - 1))) / fullReductionCount
            for (i in 0 until fullReductionCount) {
                val item = FullReductionItemView(context)
                item.setData(fullReductionItems[i])
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.width = itemWidth.toInt()
                // The first card sits against the padding, and later cards are separated by
                // itemSpacing, which matches the gaps counted in itemWidth.
                if (i != 0) {
                    params.leftMargin = AmountTextBinder.itemSpacing().toInt()
                }
                item.layoutParams = params
                llContainer.addView(item)
            }
        }
    }
}
