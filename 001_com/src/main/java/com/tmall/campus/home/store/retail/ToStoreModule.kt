/*
 * Builds a store-visit card with a row of goods and a row of coupons, each sized by per-slot
 * ArrangeInfo counts. Construction inflates the layout and binds the views. Callers then pass slot
 * counts to setData, which stores them, copies goods from StoreOperationMapper into the two shared
 * lists and calls updateView. updateView picks the title icon, fills the goods row from either
 * membership goods or the discount list, then builds the coupon row through fillCoupon. The fill
 * methods read the stored counts and lists, so setData must run before them.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.StoreOperationMapper
import com.tmall.campus.home.store.initOperationText
import com.tmall.campus.home.store.margin40
import com.tmall.campus.home.store.margin75
import com.tmall.campus.home.store.margin8
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.home.store.retail.paidmember.FullReductionItemView
import com.tmall.campus.home.store.retail.paidmember.SpecialOfferGoodsItemView
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.utils.DeviceUtils

import unnamed.ArrangeInfo

/**
 * 到店
 */
class ToStoreModule @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    lateinit var ivTitle: ImageView
    lateinit var tvOperation: TextView
    lateinit var llContainer: LinearLayout
    lateinit var llCouponContainer: LinearLayout
    /**
     * Holds every valid membership-price item from the mapper, untrimmed; fillMembershipGoods
     * reads its first mgArrangeInfo.number entries by index.
     */
    val membershipGoods = mutableListOf<StoreOperateResourceCode.MembershipPriceItem>()
    /**
     * Holds special-offer items first and full-reduction items after them, so the full-reduction
     * part starts at the special-offer count. Example: counts 2 and 1 give [offer, offer,
     * reduction].
     */
    val discountGoods = mutableListOf<StoreOperateResourceCode.LimitedTimeActivityItem>()

    // 各个运营位的坑位控制
    var mgArrangeInfo: ArrangeInfo? = null
    var spArrangeInfo: ArrangeInfo? = null
    var frArrangeInfo: ArrangeInfo? = null
    var cpArrangeInfo: ArrangeInfo? = null
    var ccArrangeInfo: ArrangeInfo? = null
    var gbArrangeInfo: ArrangeInfo? = null

    // 各个活动mapper
    private val cpMapper by lazy { CouponPackMapper() }
    private val ccMapper by lazy { CouponCenterMapper() }
    private val groupBuyingMapper by lazy { GroupBuyingCouponMapper() }

    /**
     * Runs after the property initializers above, so the lists and lazy mappers exist before the
     * layout is inflated and the lateinit views are bound.
     */
    init {
        init(context)
    }

    fun setData(
        mgArrangeInfo: ArrangeInfo? = null,
        spArrangeInfo: ArrangeInfo? = null,
        frArrangeInfo: ArrangeInfo? = null,
        cpArrangeInfo: ArrangeInfo? = null,
        ccArrangeInfo: ArrangeInfo? = null,
        gbArrangeInfo: ArrangeInfo? = null
    ) {
        // Each call replaces all six counts, so a slot the caller leaves out becomes null and
        // drops out of the next render.
        this.mgArrangeInfo = mgArrangeInfo
        this.spArrangeInfo = spArrangeInfo
        this.frArrangeInfo = frArrangeInfo
        this.cpArrangeInfo = cpArrangeInfo
        this.ccArrangeInfo = ccArrangeInfo
        this.gbArrangeInfo = gbArrangeInfo
        // Clearing first keeps repeated setData calls from stacking old goods.
        membershipGoods.clear()
        discountGoods.clear()
        membershipGoods.addAll(StoreOperationMapper.getValidMSGoods())
        // Only a positive count takes items; subList takes the first number entries and expects
        // the mapper list to hold at least that many.
        if (spArrangeInfo != null && spArrangeInfo.number > 0) {
            discountGoods.addAll(
                spArrangeInfo?.run { StoreOperationMapper.getValidSOGoods().subList(0, number) }
                    ?: emptyList()
            )
        }
        if (frArrangeInfo != null && frArrangeInfo.number > 0) {
            discountGoods.addAll(
                frArrangeInfo?.run { StoreOperationMapper.getValidFRGoods().subList(0, number) }
                    ?: emptyList()
            )
        }
        // Bound again on every setData call, with the store-visit block and the fixed argument
        // "0".
        Logger.bindExposureTag(
            this,
            BlockEnum.STOREMODULE_TOSTORE.block, "0"
        )
        updateView(context)
    }

    private fun init(context: Context) {
        // Inflating with attachToRoot true adds the layout to this view and returns this view, so
        // the click listener below covers the whole module.
        val view = LayoutInflater.from(context).inflate(R.layout.module_to_store, this, true)

        ivTitle = view.findViewById(R.id.iv_title)
        tvOperation = view.findViewById(R.id.tv_operation)
        llContainer = view.findViewById(R.id.ll_container)
        llCouponContainer = view.findViewById(R.id.ll_coupon_container)
        view.setOnThrottleClickListener {
            // If the mapper returns no URL, the click does nothing.
            StoreOperationMapper.getToStoreJumpUrl()?.let { view.openUrl(it) }
        }
    }

    /**
     * Rebuilds both rows from scratch using the stored counts and lists, so it can be called again
     * after setData.
     */
    fun updateView(context: Context) {
        // 标题
        if (StoreOperationMapper.needShowMemberUI() && (mgArrangeInfo?.number ?: 0) > 0) {
            ivTitle.setImageResource(
                R.drawable.ic_cost_save_member
            )
        } else {
            ivTitle.setImageResource(
                R.drawable.ic_tostore_logo
            )
        }
        // 下转文案
        tvOperation.initOperationText(StoreOperationMapper.getToStorePromotionDesc())
        // 商品位置
        llContainer.removeAllViews()
        llContainer.visible()
        // A non-null membership slot takes priority even with a count of zero; the row then stays
        // empty and no discount goods are shown.
        if (mgArrangeInfo != null) {
            fillMembershipGoods()
        } else {
            fillLimitedTimeDiscountGoods()
        }
        // 代金券包位置
        llCouponContainer.removeAllViews()
        // The coupon row is filled only if the three coupon counts add up to more than zero;
        // otherwise it stays empty after the clear.
        if (((cpArrangeInfo?.number ?: 0) +
                    (ccArrangeInfo?.number ?: 0) + (gbArrangeInfo?.number ?: 0)) > 0
        ) {
            fillCoupon(context)
        }
    }

    /**
     * Builds one MembershipGoodsItemView per counted slot, reading membershipGoods by position.
     */
    fun fillMembershipGoods() {
        if (mgArrangeInfo == null) {
            return
        }

        val number = mgArrangeInfo!!.number
        // Four items leave the rest of the width for three equal gaps. Example: if the screen is
        // 1000 px, margin40 is 100 and margin75 is 200, the gap is (1000 - 100 - 800) / 3 = 33.3,
        // and toInt makes it 33.
        val margin = (DeviceUtils.getScreenW() - margin40 - margin75 * 4) / 3
        (0 until number).forEach { index ->
            val itemView = MembershipGoodsItemView(context).apply {
                setData(membershipGoods.get(index))
                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                    .apply {
                        // The first item sits margin8 from the start; later items use the computed
                        // gap.
                        if (index == 0) marginStart = margin8.toInt()
                        if (index != 0) marginStart = margin.toInt()
                    }
            }
            llContainer.addView(itemView)
        }
    }

    fun fillLimitedTimeDiscountGoods() {
        // If neither discount slot is set, there is nothing to show.
        if (spArrangeInfo == null && frArrangeInfo == null) {
            return
        }

        // Missing slots count as zero, so the two loops below still line up with the layout of
        // discountGoods.
        val spNumber = spArrangeInfo?.number ?: 0
        val frNumber = frArrangeInfo?.number ?: 0
        val margin = (DeviceUtils.getScreenW() - margin40 - margin75 * 4) / 3
        // 超级立省
        (0 until spNumber).forEach { index ->
            val itemView = SpecialOfferGoodsItemView(context).apply {
                setData(discountGoods.get(index))
                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    // The first special-offer item gets margin8 and later ones get the wide gap,
                    // as in the membership and full-reduction rows.
                    if (index != 0) leftMargin = margin.toInt()
                    if (index == 0) leftMargin = margin8.toInt()
                }
            }
            llContainer.addView(itemView)
        }
        // 满减满折
        for (index in spNumber until (frNumber + spNumber) step 1) {
            val itemView = FullReductionItemView(context).apply {
                setData(discountGoods.get(index))
                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    // index counts from spNumber, so margin8 applies here only when there are no
                    // special-offer items.
                    if (index != 0) leftMargin = margin.toInt()
                    if (index == 0) leftMargin = margin8.toInt()
                }
            }
            llContainer.addView(itemView)
        }
    }

    fun fillCoupon(context: Context) {
        llCouponContainer.removeAllViews()
        // Collects coupons in a fixed order: group-buying first, then coupon packs, then
        // coupon-center coupons.
        val couponList = mutableListOf<StoreOperateResourceCode.CommonCouponInfo>()

        // Each source contributes its first number entries only when its slot is set with a
        // positive count, and nothing otherwise.
        val gbCoupons = if (gbArrangeInfo != null && (gbArrangeInfo?.number ?: 0) > 0)
            StoreOperationMapper.getValidGroupBuyingCoupons()
                .subList(0, gbArrangeInfo?.number ?: 0) else emptyList()
        val cpCoupons =
            if (cpArrangeInfo != null && (cpArrangeInfo?.number ?: 0) > 0)
                StoreOperationMapper.getValidCouponBags()
                    .subList(0, cpArrangeInfo?.number ?: 0) else emptyList()
        val ccCoupons =
            if (ccArrangeInfo != null && (ccArrangeInfo?.number ?: 0) > 0)
                StoreOperationMapper.getValidCouponCenters()
                    .subList(0, ccArrangeInfo?.number ?: 0) else emptyList()
        // The mappers turn each source type into the shared CommonCouponInfo form, so the layout
        // code below can branch on type alone.
        val gbCoupon = groupBuyingMapper.transform(gbCoupons)
        val cpCoupon: List<StoreOperateResourceCode.CommonCouponInfo> = cpMapper.transform(cpCoupons)
        val ccCoupon = ccMapper.transform(ccCoupons)
        couponList.addAll(gbCoupon)
        couponList.addAll(cpCoupon)
        couponList.addAll(ccCoupon)
        // Exactly two coupons share the row as half-width views; any other count shows only the
        // first coupon at full width.
        if (couponList.size == 2) {
            couponList.forEachIndexed { index, commonCouponInfo ->
                when (commonCouponInfo.type) {
                    "PACK",
                    "CENTER" -> {
                        val couponPackItem = HalfLineCouponPackItemView(
                            context,
                            commonCouponInfo.type
                        ).apply {
                            // Width 0 with weight 1 gives both halves equal width; the height is
                            // margin40.
                            layoutParams = LinearLayout.LayoutParams(
                                0,
                                margin40.toInt(),
                                1f
                            ).apply {
                                // Only the second half gets a start margin, which creates the gap
                                // between the two.
                                if (index == 1) marginStart = margin8.toInt()
                            }
                            setData(commonCouponInfo)
                        }
                        llCouponContainer.addView(couponPackItem)
                    }
                    "GROUP_BUY" -> {
                        val couponItem = HalfLineGroupCouponItemView(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                0,
                                margin40.toInt(),
                                1f
                            ).apply {
                                if (index == 1) marginStart = margin8.toInt()
                            }
                            setData(commonCouponInfo)
                        }
                        llCouponContainer.addView(couponItem)
                    }
                }
            }
        } else {
            // Example: counts of 1, 1 and 1 give three coupons, so only the group-buying coupon,
            // which comes first in the list, is shown here.
            val couponInfo = couponList.get(0)
            // A type other than the three listed adds no view, leaving the row empty.
            when (couponInfo.type) {
                "PACK",
                "CENTER" -> {
                    val couponPackItem = WholeLineCouponPackItemView(
                        context,
                        couponInfo.type
                    ).apply {
                        // Weight 1 on a zero width makes the single coupon fill the whole row.
                        layoutParams =
                            LinearLayout.LayoutParams(
                                0,
                                margin40.toInt(),
                                1f
                            )
                        setData(couponInfo)
                    }
                    llCouponContainer.addView(couponPackItem)
                }
                "GROUP_BUY" -> {
                    val couponItem = WholeLineGroupCouponItemView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            margin40.toInt(),
                            1f
                        )
                        setData(couponInfo)
                    }
                    llCouponContainer.addView(couponItem)
                }
            }
        }
    }
}
