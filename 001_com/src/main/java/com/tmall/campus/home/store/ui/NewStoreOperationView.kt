/*
 * Renders a store promotion card: a styled title row, an optional open guide, and up to two rows
 * of promotion modules. setData stores the promotion, passes it to StoreOperationHelper.update,
 * then calls refreshContent. refreshContent asks the helper for items, membership and guide flags,
 * clears the three containers and fills them with module views. The add methods read
 * storePromotion and llSecondContainer's visibility, so refreshContent sets row visibility before
 * it adds any module. Clicking anywhere on the card opens the promotion's default URL.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.campus.base.ext.doSingleClick
import app.campus.base.ext.gone
import app.campus.base.ext.helper.ResourceUtil
import app.campus.base.ext.helper.StoreTrackParams
import app.campus.base.ext.helper.UrlTrackParams
import app.campus.base.ext.visible
import app.campus.base.home.store.StoreOperationHelper
import app.campus.base.home.store.bean.StoreOperationItem
import app.campus.base.home.store.ext.compactModuleOffset
import app.campus.base.home.store.ext.couponSpacing
import app.campus.base.home.store.ext.moduleTopMargin
import app.campus.base.home.store.ext.openUrl
import app.campus.base.home.store.ext.pageMargin
import app.campus.base.home.store.ext.paidMemberTopMargin
import app.campus.base.track.Tracker
import app.campus.base.util.ScreenUtil
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.home.store.bean.StoreOperationItemType
import com.tmall.campus.ui.enums.BlockEnum

class NewStoreOperationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {


    /**
     * Null until setData runs; until then refreshContent and the card click do nothing.
     */
    private var storePromotion: StoreOperateResourceCode.StorePromotion? = null

    private lateinit var tvTitle: TextView
    private lateinit var llFirstContainer: LinearLayout
    private lateinit var llSecondContainer: LinearLayout
    private lateinit var llOpenGuideContainer: LinearLayout
    private lateinit var titleContainer: ConstraintLayout
    private lateinit var ivStoreIcon: ImageView
    private lateinit var tvMore: TextView
    private lateinit var ivRight: ImageView
    /**
     * Holds the items from StoreOperationHelper.buildItems; setData clears it before each refresh.
     */
    private val items = mutableListOf<StoreOperationItem>()

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_new_store_operate, this, true)
        tvTitle = view.findViewById(R.id.tv_store_title)
        llFirstContainer = view.findViewById(R.id.ll_first_container)
        llSecondContainer = view.findViewById(R.id.ll_second_container)
        llOpenGuideContainer = view.findViewById(R.id.ll_open_guide_container)
        titleContainer = view.findViewById(R.id.title_container)
        ivStoreIcon = view.findViewById(R.id.iv_store_icon)
        tvMore = view.findViewById(R.id.tv_more)
        ivRight = view.findViewById(R.id.iv_right)

        // The click does nothing when no promotion is set or its defaultUrl is null; otherwise it
        // opens the URL and records a Page_Home click under STOREMODULE_MORE.
        view.doSingleClick {
            storePromotion?.let {
                it.defaultUrl?.let { url ->
                    openUrl(view, url)
                    Tracker.trackClick(
                        "Page_Home",
                        BlockEnum.STOREMODULE_MORE.block,
                        UrlTrackParams.build(null, url)
                    )
                }
            }
        }
    }

    /**
     * Entry point for new data: the helper is updated before refreshContent so that the helper
     * queries in refreshContent come after the update.
     */
    fun setData(storePromotion: StoreOperateResourceCode.StorePromotion) {
        this.storePromotion = storePromotion
        items.clear()

        StoreOperationHelper.update(storePromotion)
        refreshContent()
    }

    /**
     * Can be called again without new data. Exposure is tracked on every call.
     */
    fun refreshContent() {
        storePromotion?.let { promotion ->
            Tracker.trackExposure(
                this,
                BlockEnum.STOREMODULE.block,
                "0",
                StoreTrackParams.build(promotion)
            )

            // Clearing all three containers first keeps a refresh from stacking duplicate modules
            // on the views from the last refresh.
            llFirstContainer.removeAllViews()
            llSecondContainer.removeAllViews()
            llOpenGuideContainer.removeAllViews()

            // A null storeName leaves the previous title text in place.
            promotion.storeName?.let { tvTitle.text = it }

            items.clear()
            items.addAll(StoreOperationHelper.buildItems())

            // Item sizes are floats, so the sum can be fractional: a coupon bag and a coupon
            // center of 0.5 each add up to 1.
            val totalSize = items.map { it.size }.sum()

            val membershipPriceGoods =
                StoreOperationHelper.findItem(StoreOperationItemType.MEMBERSHIP_PRICE_GOODS, items)

            val specialOfferGoods =
                StoreOperationHelper.findItem(StoreOperationItemType.SPECIAL_OFFER_GOODS, items)

            val fullReductionGoods =
                StoreOperationHelper.findItem(StoreOperationItemType.FULL_REDUCTION_GOODS, items)

            val couponBag = StoreOperationHelper.findItem(StoreOperationItemType.SAVE_MONEY_COUPON_BAG, items)

            val couponCenter = StoreOperationHelper.findItem(StoreOperationItemType.COUPON_CENTER, items)

            // The title style and the open guide depend only on helper flags and items, so they
            // are set before the goods and coupon rows are chosen.
            updateTitleStyle()

            addOpenGuideModule(context)

            // More than one row of items: goods go to the first row, coupons to the second
            if (totalSize > 1f) {
                visible(llFirstContainer)
                visible(llSecondContainer)

                if (StoreOperationHelper.hasMembershipGoods(items)) {
                    addMembershipGoodsModule(context, membershipPriceGoods)
                } else if (StoreOperationHelper.hasLimitedTimeGoods(items)) {
                    addLimitedTimeDiscountModule(context, specialOfferGoods, fullReductionGoods)
                }

                addCouponModules(context, couponBag, couponCenter)
            } else {
                visible(llFirstContainer)
                gone(llSecondContainer)

                if (StoreOperationHelper.hasMembershipGoods(items)) {
                    addMembershipGoodsModule(context, membershipPriceGoods)
                } else if (StoreOperationHelper.hasLimitedTimeGoods(items)) {
                    addLimitedTimeDiscountModule(context, specialOfferGoods, fullReductionGoods)
                } else {
                    addCouponModules(context, couponBag, couponCenter)
                }
            }
        }
    }


    /**
     * A missing item, or a null membershipPromotion, adds nothing. Size 1 means the module fills
     * the row: its width is the screen width minus pageMargin on both sides. Any other size gets a
     * wrap-content module whose width is the screen width minus compactModuleOffset and one
     * pageMargin.
     */
    private fun addMembershipGoodsModule(
        context: Context,
        membershipPriceGoods: StoreOperationItem?,
    ) {
        membershipPriceGoods ?: return
        val size = membershipPriceGoods.size
        val module = MembershipGoodsModule(context)
        storePromotion?.membershipPromotion?.let {
            val params = if (size == 1f) {
                module.bindPromotion(
                    it, membershipPriceGoods, (ScreenUtil.getScreenWidth() - 2 * pageMargin()).toInt()
                )
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                module.bindPromotion(
                    it, membershipPriceGoods, (ScreenUtil.getScreenWidth() - compactModuleOffset() - pageMargin()).toInt()
                )
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            applyTopMargin(params)
            module.layoutParams = params
            llFirstContainer.addView(module)
        }
    }

    /**
     * Returns only when both items are missing; one of them may still be null and is passed to the
     * module as is.
     */
    private fun addLimitedTimeDiscountModule(
        context: Context,
        specialOfferGoods: StoreOperationItem?,
        fullReductionGoods: StoreOperationItem?,
    ) {
        if (specialOfferGoods == null && fullReductionGoods == null) return
        storePromotion?.limitedTimeActivity?.let {
            // A missing item counts as 0, so a lone special-offer item of size 1 gives a
            // full-width module.
            val size = (specialOfferGoods?.size ?: 0f) + (fullReductionGoods?.size ?: 0f)
            val module = LimitedTimeDiscountModule(context)
            val params = if (size == 1f) {
                module.bindPromotion(
                    it, specialOfferGoods, fullReductionGoods, (ScreenUtil.getScreenWidth() - 2 * pageMargin()).toInt()
                )
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                module.bindPromotion(
                    it, specialOfferGoods, fullReductionGoods, (ScreenUtil.getScreenWidth() - compactModuleOffset() - pageMargin()).toInt()
                )
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            applyTopMargin(params)
            module.layoutParams = params
            llFirstContainer.addView(module)
        }
    }

    /**
     * 券包和券列表
     */
    private fun addCouponModules(
        context: Context,
        couponBag: StoreOperationItem?,
        couponCenter: StoreOperationItem?,
    ) {
        // Coupons are drawn only when their sizes sum to exactly 1, for example 1 + 0 or 0.5 +
        // 0.5; any other sum adds nothing.
        if (couponBag == null && couponCenter == null) return
        val couponBagSize: Float = couponBag?.size ?: 0f
        val couponCenterSize: Float = couponCenter?.size ?: 0f
        if (couponBagSize + couponCenterSize != 1f) return
        // The second row is visible only in the multi-row case, so coupons land there; otherwise
        // they share the first row.
        val targetContainer = if (llSecondContainer.visibility == View.VISIBLE) {
            llSecondContainer
        } else {
            llFirstContainer
        }
        val params = if (llSecondContainer.visibility == View.VISIBLE) {
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // The top margin applies only when coupons sit in the first row, as the first module
        // there.
        if (llSecondContainer.visibility == View.GONE) {
            applyTopMargin(params)
        }
        if (couponBag != null && couponCenter == null) {
            storePromotion?.couponPackPromotion?.let { promotion ->
                val module = CouponBagModule(context)
                module.bindPromotion(promotion, couponBag)
                module.layoutParams = params
                targetContainer.addView(module)
            }
        } else if (couponCenter != null && couponBag == null) {
            storePromotion?.couponListPromotion?.let { promotion ->
                val module = CouponCenterModule(context)
                module.bindPromotion(promotion, couponCenter)
                module.layoutParams = params
                targetContainer.addView(module)
            }
        } else {
            // Reached only when both coupon items are present. Each module gets weight 1, so the
            // two split the row equally.
            storePromotion?.couponPackPromotion?.let { promotion ->
                val module = CouponBagModule(context)
                module.bindPromotion(promotion, couponBag)
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                )
                if (llSecondContainer.visibility == View.GONE) {
                    applyTopMargin(params)
                }
                targetContainer.addView(module, params)
            }

            storePromotion?.couponListPromotion?.let { promotion ->
                val module = CouponCenterModule(context)
                module.bindPromotion(promotion, couponCenter)
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                )
                // Only the coupon center, the right-hand module of the pair, gets couponSpacing as
                // a left margin, which leaves a gap between the two.
                params.leftMargin = couponSpacing().toInt()
                if (llSecondContainer.visibility == View.GONE) {
                    applyTopMargin(params)
                }
                module.layoutParams = params
                targetContainer.addView(module)
            }
        }
    }

    /**
     * Must run after items is filled, because membership goods suppress the guide. When a guide is
     * not needed, the container is hidden so that no empty row remains.
     */
    private fun addOpenGuideModule(context: Context) {
        if (!StoreOperationHelper.hasMembershipGoods(items) && StoreOperationHelper.needOpenGuide()) {
            visible(llOpenGuideContainer)
            val module = OpenGuideModule(context)
            // With no storeInfo, the guide module is still added, but without data.
            storePromotion?.storeInfo?.let { module.setData(it) }
            llOpenGuideContainer.addView(
                module,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        } else {
            gone(llOpenGuideContainer)
        }
    }

    /**
     * Paid members get paidMemberTopMargin, and the first row also gets the bg_white_8 background
     * whenever this runs. Non-members get 0 when an open guide is needed, and moduleTopMargin
     * otherwise, and the first row's background is cleared.
     */
    private fun applyTopMargin(params: LinearLayout.LayoutParams) {
        if (StoreOperationHelper.isPaidMember()) {
            params.topMargin = paidMemberTopMargin().toInt()
            llFirstContainer.background = ResourceUtil.getDrawable(R.drawable.bg_white_8)
        } else {
            llFirstContainer.background = null
            params.topMargin =
                if (StoreOperationHelper.needOpenGuide()) 0 else moduleTopMargin().toInt()
        }
    }

    /**
     * Switches every title element together between the paid-member look and the default look. The
     * else branch resets each element explicitly, so a card that was once a paid member's does not
     * keep that style.
     */
    private fun updateTitleStyle() {
        if (StoreOperationHelper.isPaidMember()) {
            titleContainer.background = ResourceUtil.getDrawable(R.drawable.bg_paid_member_title)
            ivStoreIcon.setImageResource(R.drawable.ic_paid_member_store)
            tvMore.setTextColor(ResourceUtil.getColor(R.color.ct_open_member_guide))
            ivRight.setImageResource(R.drawable.ic_right_yellowarrow)
            tvTitle.setTextColor(ResourceUtil.getColor(R.color.ct_open_member_guide))
        } else {
            titleContainer.background = null
            ivStoreIcon.setImageResource(R.drawable.store_promotion)
            tvMore.setTextColor(ResourceUtil.getColor(R.color.ct_tab_unselected))
            ivRight.setImageResource(R.drawable.ic_right_grayarrow)
            tvTitle.setTextColor(ResourceUtil.getColor(R.color.ct_user_name))
        }
    }
}
