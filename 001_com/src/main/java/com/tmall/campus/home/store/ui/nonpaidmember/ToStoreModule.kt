/*
 * Builds a store-entry card that shows either member-price goods or limited-time and
 * full-reduction activities, laid out as a static row in a horizontal container or as a vertically
 * paging banner. The views are looked up once at construction. bindData then stores the four
 * configs, refills the two item lists from StoreOperateHelper and calls updateContent, which picks
 * the title icon and the layout. updateContent routes to addMembershipItems or addDiscountItems
 * for the static row, or to setupBanners, and every path clears llContainer first so repeated
 * binds do not stack children. Tapping anywhere on the card opens the helper's jump URL.
 */
package com.tmall.campus.home.store.ui.nonpaidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.LimitedTimeActivityItem
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.MembershipPriceItem
import com.tmall.campus.home.store.ui.paidmember.FullReductionItemView
import com.tmall.campus.home.store.ui.paidmember.SpecialOfferGoodsItemView
import com.tmall.campus.ui.widget.banner.Banner

import app.campus.base.store.operate.StoreOperateHelper
import app.campus.base.store.operate.arrange.ActionTextConfig
import app.campus.base.store.operate.ui.getFourVerticalMargin
import app.campus.base.store.operate.ui.getMemberRowEdge
import app.campus.base.store.operate.ui.getUnitCommonBgEdge
import app.campus.base.store.operate.ui.getUnitProductCardMargin
import app.campus.base.store.operate.ui.getUnitTwoEdge
import app.campus.base.store.operate.ui.jumpTo
import app.campus.base.store.operate.ui.showText
import app.campus.base.view.bindClickViewAction
import app.campus.base.view.gone
import app.campus.base.view.visible

/**
 * <p>
 * 去商超模块
 **/
class ToStoreModule @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    lateinit var ivTitle: ImageView
    lateinit var tvOperation: TextView
    lateinit var msBanner: Banner<MembershipPriceItem>
    lateinit var ltBanner: Banner<LimitedTimeActivityItem>
    lateinit var llContainer: LinearLayout
    var membershipAdapter: MembershipGoodsBannerAdapter? = null
    /**
     * Filled by bindData; addMembershipItems and setupBanners read it by index, so it must hold at
     * least as many cards as they use.
     */
    val membershipItems = mutableListOf<MembershipPriceItem>()
    var discountAdapter: DiscountGoodsBannerAdapter? = null
    /**
     * Holds the time-limit activities first and the single activities after them; addDiscountItems
     * relies on this order when it indexes its two loops.
     */
    val limitedTimeItems = mutableListOf<LimitedTimeActivityItem>()

    /**
     * Its type and count select the layout: type 1.0f gives the static grid with operation text,
     * any other type with count above 1 gives the banner.
     */
    var operate: ActionTextConfig? = null

    /**
     * 会员价
     */
    var memberPriceInfo: ActionTextConfig? = null

    /**
     * 限时时秒
     */
    var secondTypeActivity: ActionTextConfig? = null
    var singleActivity: ActionTextConfig? = null

    init {
        init(context)
    }

    private fun init(context: Context) {
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // this module's own children.
        val view = LayoutInflater.from(context).inflate(
            R.layout.module_to_store, this, true
        )
        ivTitle = view.findViewById(R.id.iv_title)
        tvOperation = view.findViewById(R.id.tv_operation)
        msBanner = view.findViewById(R.id.ms_banner)
        ltBanner = view.findViewById(R.id.lt_banner)
        llContainer = view.findViewById(R.id.ll_container)
        // The URL is read at tap time, not at bind time; if the helper returns null the tap does
        // nothing.
        bindClickViewAction(view) {
            StoreOperateHelper.getJumpUrl()?.let { view.jumpTo(it) }
        }
    }

    private fun setupBanners() {
        // Clears and hides the static row so that only the chosen banner shows.
        llContainer.removeAllViews()
        llContainer.gone()
        // A non-null member config wins over the discount activities, the same choice
        // updateContent makes for the static row.
        if (memberPriceInfo != null) {
            msBanner.visible()
            ltBanner.gone()
            membershipAdapter = MembershipGoodsBannerAdapter()
            msBanner.apply {
                membershipAdapter?.let {
                    setAdapter(it)
                    setOrientation(ViewPager2.ORIENTATION_VERTICAL)
                    setScrollDuration(800)
                    setUerInputEnabled(false)
                    // subList(0, 2) takes the first two cards, so the list must hold at least two;
                    // the banner pages vertically with an 800 ms scroll and ignores swipes.
                    setData(membershipItems.subList(0, 2))
                }
            }
        } else {
            msBanner.gone()
            ltBanner.visible()
            discountAdapter = DiscountGoodsBannerAdapter()
            ltBanner.apply {
                discountAdapter?.let {
                    setAdapter(it)
                    setOrientation(ViewPager2.ORIENTATION_VERTICAL)
                    setScrollDuration(800)
                    setUerInputEnabled(false)
                    setData(limitedTimeItems.subList(0, 2))
                }
            }
        }
    }

    private fun updateContent(width: Int) {
        // The member title icon needs both the paid-membership version and a positive member
        // count, or else a positive single-activity count; a null config counts as zero.
        val hasMember = StoreOperateHelper.isPaidMembershipVersion()
                && (memberPriceInfo?.count ?: 0) > 0
        if (hasMember || (singleActivity?.count ?: 0) > 0) {
            ivTitle.setImageResource(R.drawable.ic_cost_save_member)
        } else {
            ivTitle.setImageResource(R.drawable.ic_tostore_logo)
        }
        // Type 1.0f always uses the static row with operation text, whatever operate's count is.
        if (operate?.type == 1.0f) {
            tvOperation.showText(StoreOperateHelper.getOperationText())
            msBanner.gone()
            ltBanner.gone()
            llContainer.removeAllViews()
            llContainer.visible()
            if (memberPriceInfo != null) {
                addMembershipItems(width)
            } else {
                addDiscountItems(width)
            }
        } else {
            tvOperation.gone()
            // Only a count above 1 uses the banner; a count of zero or one, or a null operate,
            // falls back to the static row.
            if ((operate?.count ?: 0) > 1) {
                setupBanners()
            } else {
                msBanner.gone()
                ltBanner.gone()
                llContainer.removeAllViews()
                llContainer.visible()
                if (memberPriceInfo != null) {
                    addMembershipItems(width)
                } else {
                    addDiscountItems(width)
                }
            }
        }
    }

    fun bindData(
        arrangeInfo: ActionTextConfig,
        possessor: ActionTextConfig? = null,
        discount: ActionTextConfig? = null,
        one: ActionTextConfig? = null,
        containerWidth: Int
    ) {
        this.operate = arrangeInfo
        this.memberPriceInfo = possessor
        this.secondTypeActivity = discount
        this.singleActivity = one
        // Both lists are cleared first, so a rebind replaces the items instead of appending to
        // them.
        membershipItems.clear()
        limitedTimeItems.clear()
        membershipItems.addAll(StoreOperateHelper.getMemberPriceCardsSync())
        discount?.let { info ->
            if (info.count > 0) {
                // subList(0, info.count) needs the helper list to hold at least count entries; a
                // count of zero or less adds nothing.
                limitedTimeItems.addAll(
                    StoreOperateHelper.getTimeLimitActivities().subList(0, info.count)
                )
            }
        }
        // Single activities are appended after the time-limit ones, which is where
        // addDiscountItems expects to find them.
        one?.let { info ->
            if (info.count > 0) {
                limitedTimeItems.addAll(
                    StoreOperateHelper.getSingleActivities().subList(0, info.count)
                )
            }
        }
        // updateContent reads the fields and lists set above, so it has to run last.
        updateContent(containerWidth)
    }

    private fun addDiscountItems(width: Int) {
        if (secondTypeActivity == null && singleActivity == null) {
            return
        }
        // hint is the number of flash-sale children and alias the number of full-reduction
        // children after them. In the four-per-row case, a width of 1080, an edge of 24 and a gap
        // of 16 give (1080 - 48 - 48) / 4 = 246 per item.
        val hint = secondTypeActivity?.count ?: 0
        val alias = singleActivity?.count ?: 0

        // 计算每个宫格的宽度
        val itemWidth = if (operate?.type == 1.0f) {
            // 一行4个子view
            (width - 2 * getUnitCommonBgEdge() - 3 * getFourVerticalMargin()) / 4f
        } else {
            // 子view占满宽度
            (width - 2 * getUnitTwoEdge()).toFloat()
        }

        // 限时秒杀项
        for (i in 0 until hint) {
            val child = SpecialOfferGoodsItemView(context)
            child.setData(limitedTimeItems[i])
            val params = LinearLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                this.width = itemWidth.toInt()
                // Only the very first child gets the outer edge margin; each later one gets the
                // gap between cells.
                if (i != 0) {
                    leftMargin = getFourVerticalMargin().toInt()
                } else {
                    leftMargin = getUnitCommonBgEdge().toInt()
                }
            }
            child.layoutParams = params
            llContainer.addView(child)
        }

        // 每满减项
        for (i in hint until hint + alias) {
            val child = FullReductionItemView(context)
            child.setData(limitedTimeItems[i])
            val params = LinearLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                this.width = itemWidth.toInt()
                // Because i starts at hint, a full-reduction child gets the outer edge only when
                // there are no flash-sale items.
                if (i != 0) {
                    leftMargin = getFourVerticalMargin().toInt()
                } else {
                    leftMargin = getUnitCommonBgEdge().toInt()
                }
            }
            child.layoutParams = params
            llContainer.addView(child)
        }
    }

    private fun addMembershipItems(width: Int) {
        // Nothing is added without a member config; otherwise count cards are taken from
        // membershipItems, which must hold at least that many.
        val cfg = memberPriceInfo ?: return

        // 4个间距的总和
        val specialMargin = getUnitProductCardMargin()
        // With a width of 1080, a row edge of 60 and a card margin of 12, itemWidth below is (1080
        // - 60 - 48) / 3 = 324.
        val totalSpace = 4 * specialMargin

        // 非首个子view的起始边距
        val itemWidth = (width - getMemberRowEdge() - totalSpace) / 3f

        for (i in 0 until cfg.count) {
            val child = NonPaidMembershipGoodsItemView(context)
            child.setData(membershipItems[i])

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // 首个子view的起始边距
            if (i == 0) {
                // The first card's start margin follows the same type switch as the layout: the
                // grid edge for type 1.0f, the two-item edge otherwise.
                params.marginStart = if (operate?.type == 1.0f) {
                    getUnitCommonBgEdge().toInt()
                } else {
                    getUnitTwoEdge().toInt()
                }
            }
            if (i != 0) {
                // 每个子view左边的margin为上面算出的值
                params.marginStart = itemWidth.toInt()
            }
            child.layoutParams = params
            llContainer.addView(child)
        }
    }

}
