/*
 * Renders a store promotion card. setData stores the promotion, clears the accumulated action
 * items, prepares ActionTextConfig with the promotion and then calls bindContent. bindContent
 * applies the member theme and may add the open-guide module. It then decides from summed width
 * ratios whether the second row shows, fills the first row with takeaway and to-store modules, and
 * places the coupon module in whichever row is visible. A click anywhere on the inflated layout
 * opens the current promotion's default URL and records a click. setLifecycleOwner only takes
 * effect for coupon modules built after it is called.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.home.store.bean.StoreOperationItemType
import com.tmall.campus.home.store.ui.nonpaidmember.NonPaidCouponModule
import com.tmall.campus.home.store.ui.nonpaidmember.TakeawayModule
import com.tmall.campus.home.store.ui.nonpaidmember.ToStoreModule
import com.tmall.campus.home.store.ui.paidmember.OpenGuideModule
import com.tmall.campus.ui.enums.BlockEnum
import framework.shared.base.device.ScreenHelper
import framework.shared.base.store.operation.ActionTextConfig
import framework.shared.base.store.operation.dimens.bindUrl
import framework.shared.base.store.operation.dimens.containerPadding
import framework.shared.base.store.operation.dimens.fullWidthPadding
import framework.shared.base.store.operation.dimens.itemSpacing
import framework.shared.base.store.operation.dimens.takeawayItemWidth
import framework.shared.base.store.operation.dimens.toStoreItemWidth
import framework.shared.base.store.operation.item.ActionItem
import framework.shared.base.track.ExposureTracker
import framework.shared.base.ui.bindClick
import framework.shared.base.ui.hide
import framework.shared.base.ui.show
import framework.shared.base.ui.util.ColorResolver
import framework.shared.base.ui.util.TrackParamUtil
import framework.shared.base.ui.util.TrackParams

class StoreOperationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private lateinit var tvTitle: TextView
    private lateinit var llFirstContainer: LinearLayout
    private lateinit var llSecondContainer: LinearLayout

    private lateinit var llOpenGuideContainer: LinearLayout
    private lateinit var titleContainer: ConstraintLayout
    private lateinit var ivStoreIcon: ImageView
    private lateinit var tvMore: TextView
    private lateinit var ivRight: ImageView
    /**
     * Holds the items from ActionTextConfig.buildItems for the current bind; bindContent only
     * appends, so the clear in setData is what keeps repeated binds from duplicating entries.
     */
    private val items = mutableListOf<ActionItem>()
    /**
     * Read only when the coupon module is built; while it is null the module is added without a
     * lifecycle binding.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    init {
        initView(context)
    }

    /**
     * 初始化界面
     */
    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_store_operate, this, true)
        tvTitle = view.findViewById(R.id.tv_store_title)
        llFirstContainer = view.findViewById(R.id.ll_first_container)
        llSecondContainer = view.findViewById(R.id.ll_second_container)
        llOpenGuideContainer = view.findViewById(R.id.ll_open_guide_container)
        titleContainer = view.findViewById(R.id.title_container)
        ivStoreIcon = view.findViewById(R.id.iv_store_icon)
        tvMore = view.findViewById(R.id.tv_more)
        ivRight = view.findViewById(R.id.iv_right)
        // The listener reads promotion when the click happens, so it always follows the latest
        // setData; with no promotion or no defaultUrl the click does nothing.
        view.bindClick {
            promotion?.defaultUrl?.let {
                view.bindUrl(it)
                ExposureTracker.trackClick(
                    "Page_Home",
                    BlockEnum.STOREMODULE_MORE.block,
                    TrackParams.getTrackParams(null, it)
                )
            }
        }
    }

    /**
     * Each branch sets all five styled views, so rebinding from paid to unpaid fully resets the
     * title area (background back to null) instead of leaving paid styling behind.
     */
    private fun applyMemberTheme() {
        if (ActionTextConfig.isPaidMember()) {
            titleContainer.background = ColorResolver.getDrawable(R.drawable.bg_paid_member_title)
            ivStoreIcon.setImageResource(R.drawable.ic_paid_member_store)
            tvMore.setTextColor(ColorResolver.getColor(R.color.ct_open_member_guide))
            ivRight.setImageResource(R.drawable.ic_right_yellowarrow)
            tvTitle.setTextColor(ColorResolver.getColor(R.color.ct_open_member_guide))
        } else {
            titleContainer.background = null
            ivStoreIcon.setImageResource(R.drawable.store_promotion)
            tvMore.setTextColor(ColorResolver.getColor(R.color.ct_tab_unselected))
            ivRight.setImageResource(R.drawable.ic_right_grayarrow)
            tvTitle.setTextColor(ColorResolver.getColor(R.color.ct_user_name))
        }
    }

    /**
     * 绑定页面
     */
    private fun bindContent() {
        // With no promotion the whole bind, including exposure tracking, is skipped.
        promotion?.apply {
            ExposureTracker.trackExposure(
                this@StoreOperationView,
                BlockEnum.STOREMODULE.block,
                "",
                TrackParamUtil.getTrackParams(this)
            )
            // All three containers are emptied first so a repeated setData rebuilds the modules
            // rather than stacking new ones after the old.
            llFirstContainer.removeAllViews()
            llSecondContainer.removeAllViews()
            llOpenGuideContainer.removeAllViews()
            storeName?.let {
                tvTitle.text = it
            }
            //构建运营位配置数据
            items.addAll(ActionTextConfig.buildItems())
            // Each lookup may yield null; the add methods below then return early or skip that
            // slot.
            val price = ActionTextConfig.findItem(StoreOperationItemType.MEMBERSHIP_PRICE_GOODS, items)//会员价
            val specialOffers = ActionTextConfig.findItem(StoreOperationItemType.SPECIAL_OFFER_GOODS, items)//特价
            val fullDiscounts = ActionTextConfig.findItem(StoreOperationItemType.FULL_REDUCTION_GOODS, items)//满减
            val saveMoney = ActionTextConfig.findItem(StoreOperationItemType.SAVE_MONEY_COUPON_BAG, items)//省钱神器
            val couponCenter = ActionTextConfig.findItem(StoreOperationItemType.COUPON_CENTER, items)//领券中心
            val takeAway = ActionTextConfig.findItem(StoreOperationItemType.TAKEAWAY, items)//外卖
            val toStore = ActionTextConfig.findItem(StoreOperationItemType.TO_STORE, items)//到店
            applyMemberTheme()
            // When neither condition holds, the open-guide container is left emptied above and no
            // module is added to it.
            if (ActionTextConfig.hasMemberGuide() || ActionTextConfig.isPaidMember()) {
                //添加开会员引导和权益模块
                addOpenGuide(context)
                updateFirstContainerBackground()
            }
            //计算运营位数量
            if (items.filterNot { it.type == StoreOperationItemType.SPECIAL_OFFER_GOODS || it.type == StoreOperationItemType.FULL_REDUCTION_GOODS }
                    .map { it.widthRatio }.sum() > 1
            ) {
                // The second row shows only when the width ratios, not counting special-offer and
                // full-reduction items (those are passed into the to-store module instead), sum to
                // more than 1. For example, 0.5 + 0.5 + 1.0 = 2.0 shows it, while 0.5 + 0.5 = 1.0
                // hides it.
                llSecondContainer.show()
            } else {
                llSecondContainer.hide()
            }
            // Zeroes the start, top and end padding but keeps the bottom, so padding that
            // addCouponItem applied on an earlier bind does not carry over.
            llFirstContainer.setPadding(0, 0, 0, llFirstContainer.paddingBottom)
            // Takeaway is added before to-store so it sits first in the row; the to-store module
            // adds its own start margin when sharing the row.
            when {
                ActionTextConfig.hasTakeaway(items) && ActionTextConfig.hasToStore(items) -> {
                    addTakeawayItem(context, takeAway)
                    addToStoreItem(context, toStore, price, specialOffers, fullDiscounts)
                }

                ActionTextConfig.hasTakeaway(items) -> addTakeawayItem(context, takeAway)
                ActionTextConfig.hasToStore(items) -> {
                    addToStoreItem(context, toStore, price, specialOffers, fullDiscounts)
                }
            }
            // Runs last because it picks its row from llSecondContainer's visibility, which is
            // decided above.
            addCouponItem(context, saveMoney, couponCenter)
        }
    }

    /**
     * The promotion is assigned before bindContent, because bindContent and the add methods read
     * it, and ActionTextConfig is prepared before any of its queries there run.
     */
    fun setData(storePromotion: StoreOperateResourceCode.StorePromotion) {
        this.promotion = storePromotion
        items.clear()
        ActionTextConfig.prepare(storePromotion)
        bindContent()
    }

    /**
     * Only stored; call it before setData for the coupon module to be bound to this lifecycle.
     */
    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * 插入开会员权益模块
     */
    private fun addOpenGuide(context: Context) {
        // The module is still added when storeInfo is null, just without data.
        if (ActionTextConfig.isOpenGuideVisible()) {
            llOpenGuideContainer.show()
            val openGuide = OpenGuideModule(context)
            promotion?.storeInfo?.let {
                openGuide.setData(it)
            }
            llOpenGuideContainer.addView(openGuide, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        } else {
            llOpenGuideContainer.hide()
        }
    }

    /**
     * 插入外卖模块
     */
    private fun addTakeawayItem(context: Context, takeAway: ActionItem?) {
        // Adds nothing when the takeaway item or the promotion's takeawayInfo is missing.
        takeAway ?: return
        val takeawayInfo = promotion?.takeawayInfo ?: return
        // A ratio of exactly 1f gives a full-width canvas, e.g. a 1080 px screen minus 64 px of
        // padding = 1016 px; any other ratio, such as 0.5, uses the fixed takeawayItemWidth.
        val canvasWidth = if (takeAway.widthRatio == 1f) {
            ScreenHelper.getScreenWidth() - fullWidthPadding()
        } else {
            takeawayItemWidth()
        }
        TakeawayModule(context).apply {
            this.bind(takeawayInfo, takeAway, canvasWidth.toInt())
            // Full width uses MATCH_PARENT; otherwise the view gets an explicit width equal to
            // canvasWidth, so the size the module was bound with matches its layout size.
            layoutParams = if (takeAway.widthRatio == 1f) {
                LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
            } else {
                LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply { this.width = canvasWidth.toInt() }
            }
            llFirstContainer.addView(this)
        }
    }

    /**
     * Paid members get a drawable background on the first row; everyone else gets its top margin
     * adjusted instead.
     */
    private fun updateFirstContainerBackground() {
        if (ActionTextConfig.isPaidMember()) {
            llFirstContainer.background = ColorResolver.getDrawable(R.drawable.bg_white_8)
        } else {
            adjustTitleMargin()
        }
    }

    /**
     * 插入到店模块
     */
    private fun addToStoreItem(
        context: Context,
        toStore: ActionItem?,
        price: ActionItem?,
        specialOffers: ActionItem?,
        fullDiscounts: ActionItem?
    ) {
        // Adds nothing when there is no to-store item; the price and offer items may be null and
        // are passed through as they are.
        toStore ?: return
        // Same width rule as takeaway: exactly 1f means screen width minus padding, and anything
        // else uses toStoreItemWidth.
        val canvasWidth = if (toStore.widthRatio == 1f) {
            ScreenHelper.getScreenWidth() - fullWidthPadding()
        } else {
            toStoreItemWidth()
        }
        ToStoreModule(context).apply {
            this.bindData(
                toStore,
                price,
                specialOffers,
                fullDiscounts,
                canvasWidth.toInt()
            )
            // When sharing the row, the module also gets an itemSpacing start margin that
            // separates it from the takeaway module before it; at full width the margin is 0.
            layoutParams = if (toStore.widthRatio == 1f) {
                LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
            } else {
                LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply { this.width = canvasWidth.toInt() }
            }
            (layoutParams as LinearLayout.LayoutParams)?.marginStart =
                if (toStore.widthRatio == 1f) 0 else itemSpacing().toInt()
            llFirstContainer.addView(this)
        }
    }

    /**
     * 插入优惠券/省钱神器模块
     */
    private fun addCouponItem(
        context: Context,
        saveMoneyCoupon: ActionItem?,
        couponCenter: ActionItem?
    ) {
        // Nothing is added when both coupon items are null.
        if (saveMoneyCoupon != null || couponCenter != null) {
            val container = if (llSecondContainer.visibility == VISIBLE) {
                llSecondContainer
            } else {
                llFirstContainer
            }
            NonPaidCouponModule(context).apply {
                this.layoutParams =
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                lifecycleOwner?.let {
                    this.bindLifecycle(it)
                }
                // Only when the coupon shares the first row, that row gets containerPadding at
                // both sides and itemSpacing on top. Its bottom padding is taken from this view's
                // own paddingBottom, not the row's.
                if (container == llFirstContainer) {
                    llFirstContainer.setPadding(
                        containerPadding().toInt(),
                        itemSpacing().toInt(),
                        containerPadding().toInt(),
                        this@StoreOperationView.paddingBottom
                    )
                }
                // Both items go to one module, and either one may be null here.
                this.setPromotions(saveMoneyCoupon, couponCenter)
                container.addView(this)
            }
        }
    }

    /**
     * Set only by setData; read by the click listener, bindContent, addOpenGuide, addTakeawayItem
     * and addCouponItem.
     */
    private var promotion: StoreOperateResourceCode.StorePromotion? = null

    private fun adjustTitleMargin() {
        // If the first row's layout params are not ConstraintLayout params, the cast yields null
        // and no margin changes.
        val params = llFirstContainer.layoutParams as? LayoutParams
        // The top margin is containerPadding when the open guide is visible, and itemSpacing
        // otherwise.
        if (ActionTextConfig.isOpenGuideVisible()) {
            params?.topMargin = containerPadding().toInt()
        } else {
            params?.topMargin = itemSpacing().toInt()
        }
    }
}
