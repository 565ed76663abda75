/*
 * Shows a store's operations block on the home page. It fills a title, a horizontal row of
 * operation items with a header image, and an optional membership section from one StorePromotion.
 * The init block inflates the layout and binds every lateinit view, so setData can be called as
 * soon as the view exists. setData updates the goods part first, which sets hasOperateItems for
 * the item decoration, and then the membership part. Every click goes to the host-supplied
 * onStoreOperateItemClick and is reported through Tracker.
 */
package com.tmall.campus.home.store

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode.StorePromotion
import com.tmall.campus.home.store.common.StoreOperateAdapter
import com.tmall.campus.home.store.member.MemberGoodsAdapter
import com.tmall.campus.ui.enum_.BlockEnum

import shared.platform.app.home.feed.data.mapper.StoreRecyclerItemMapper
import shared.platform.app.image.loadImage
import shared.platform.app.track.Tracker
import shared.platform.app.ui.clickWithTrigger
import shared.platform.app.ui.gone
import shared.platform.app.ui.visible
import shared.platform.app.ui.helper.ExposureParams
import shared.platform.app.ui.helper.ParamsBuilder
import shared.platform.app.ui.helper.ResourceUtils
import shared.platform.app.util.AppContextProvider
import shared.platform.app.util.TimeUtils

/**
 * 首页门店运营信息UI
 */
class StoreOperateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private lateinit var tvTitle: TextView
    private lateinit var rvStoreOperate: RecyclerView
    private lateinit var clStorePromotion: View
    private lateinit var promotionTitleIv: ImageView
    private lateinit var promotionContainer: View
    private lateinit var clMore: ConstraintLayout
    private var storeOperateAdapter: StoreOperateAdapter? = null
    /**
     * Set in updateGoodsView from the mapper's canDisplayResourceImage result. The item decoration
     * reads it on each layout pass, so the latest setData call decides the spacing.
     */
    private var hasOperateItems = false
    private lateinit var memberContainer: View
    private lateinit var memberGoodsRv: RecyclerView
    private lateinit var memberPrivilegesIv: ImageView
    private lateinit var startTimeTv: TextView
    private var memberGoodsAdapter: MemberGoodsAdapter? = null
    /**
     * Receives the jump URL of whatever was tapped. While it is null, clicks are still tracked but
     * lead nowhere.
     */
    var onStoreOperateItemClick: ((url: String) -> Unit)? = null
    private val storeRecyclerItemMapper by lazy { StoreRecyclerItemMapper() }

    init {
        inflateView(context)
    }

    private fun inflateView(context: Context) {
        // With attachToRoot set to true, inflate returns this view itself, so both binders search
        // the whole inflated tree. The membership views are bound before the operation list.
        LayoutInflater.from(context).inflate(R.layout.view_store_operate, this, true).apply {
            initMembershipView(this)
            bindViews(this)
        }
    }

    private fun initMembershipView(view: View) {
        memberGoodsAdapter = MemberGoodsAdapter()
        memberContainer = view.findViewById(R.id.member_container)
        memberGoodsRv = view.findViewById(R.id.rv_member_privileges_goods)
        memberPrivilegesIv = view.findViewById(R.id.member_privileges_iv)
        startTimeTv = view.findViewById(R.id.start_time_tv)
        memberGoodsRv.apply {
            layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {

                override fun canScrollHorizontally(): Boolean {
                    // The elvis operator binds tighter than the comparison, so this reads
                    // (itemCount ?: 0) > 3. Four goods can scroll, three or fewer stay fixed, and
                    // a missing adapter counts as zero.
                    return adapter?.itemCount ?: 0 > 3
                }
            }
            adapter = memberGoodsAdapter
        }
    }

    private fun bindViews(view: View) {
        promotionContainer = view.findViewById(R.id.promotion_container)
        clStorePromotion = view.findViewById(R.id.cl_store_promotion)
        tvTitle = view.findViewById(R.id.tv_store_title)
        rvStoreOperate = view.findViewById(R.id.rv_store_operate)
        promotionTitleIv = view.findViewById(R.id.promotions_title_iv)
        clMore = view.findViewById(R.id.cl_more)
        initRecyclerView()
    }

    fun setData(storePromotion: StorePromotion) {
        updateGoodsView(storePromotion)
        updateMemberViews(storePromotion)
    }

    /**
     * Creates a fresh adapter and decoration on each call. It runs once from bindViews, and
     * calling it again would add another decoration to the same list.
     */
    fun initRecyclerView() {
        storeOperateAdapter = StoreOperateAdapter()
        rvStoreOperate.apply {
            // The operation row never scrolls, so every item must fit in the visible width.
            layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }
            adapter = storeOperateAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val pos = parent.getChildAdapterPosition(view)
                    // When hasOperateItems is false, the first item gets a 13dp left inset and
                    // every item gets 12dp right and bottom insets.
                    if (!hasOperateItems) {
                        if (pos == 0) {
                            outRect.left = ResourceUtils.getDimension(R.dimen.dp_13).toInt()
                        }
                        outRect.right = ResourceUtils.getDimension(R.dimen.dp_12).toInt()
                        outRect.bottom = ResourceUtils.getDimension(R.dimen.dp_12).toInt()
                    }

                    // Runs for every item whatever the flag, so each item ends with a 12dp right
                    // inset.
                    outRect.right = ResourceUtils.getDimension(R.dimen.dp_12).toInt()
                }
            })
        }
    }

    private fun updateGoodsView(item: StorePromotion) {
        item.storeName?.let { tvTitle.text = it }
        // The whole promotion area opens defaultUrl and is tracked as the "more" block. Its
        // exposure, however, is reported on clMore.
        clStorePromotion.clickWithTrigger {
            item.defaultUrl?.let { onStoreOperateItemClick?.invoke(it) }
            Tracker.click("Page_Home", BlockEnum.STOREMODULE_MORE.block, ParamsBuilder.createCommonParams(null, item))
        }
        Tracker.exposure(clMore, BlockEnum.STOREMODULE_MORE.block, "0", ExposureParams.createCommonParams(storePromotion = item))
        // The flag is computed before addData, so the decoration already sees the new value when
        // the new items are laid out.
        val items = storeRecyclerItemMapper.convert(item).also {
            hasOperateItems = storeRecyclerItemMapper.canDisplayResourceImage(storeRecyclerItems = it)
        }
        storeOperateAdapter?.addData(items)
        // Passes the current callback to the adapter. If onStoreOperateItemClick is assigned after
        // setData, the adapter keeps the old value until setData is called again.
        storeOperateAdapter?.setListener(onStoreOperateItemClick)
        val desc = item.storePromotion?.descImg
        val width = item.storePromotion?.width?.toInt() ?: 0
        val height =
            item.storePromotion?.height?.toInt() ?: 0
        // The header image is hidden if its URL is missing or empty, if either size is missing or
        // not positive, or if the mapper produced no items.
        if (desc.isNullOrEmpty() || width <= 0 || height <= 0 || items.isEmpty()) {
            promotionTitleIv.gone()
        } else {
            val titleHeight = AppContextProvider.getAppContext().resources.getDimensionPixelSize(R.dimen.dp_22)
            // Keeps the image's aspect ratio at a fixed 22dp height, using integer division. For
            // example, width 300, height 60 and a 66px titleHeight give 300*66/60 = 330.
            val finalHeight = width * titleHeight / height
            promotionTitleIv.visible()
            promotionTitleIv.loadImage(
                url = desc,
                height = finalHeight,
                imgHeight = titleHeight
            )
        }
    }

    private fun updateMemberViews(item: StorePromotion?) {
        val membership = item?.membershipPromotion
        val goods = membership?.memberShipPromotionItems
        val picData = membership?.activity
        // Hides the section and returns early, so the click listeners and adapter data from an
        // earlier call are left as they were.
        if (membership == null || goods.isNullOrEmpty()) {
            memberContainer.gone()
            return
        }
        memberContainer.visible()
        val url = membership.jumpUrl

        memberContainer.clickWithTrigger {
            url?.let { onStoreOperateItemClick?.invoke(it) }
            Tracker.click(
                "Page_Home",
                BlockEnum.STOREMODULE_MEMBER_MORE.block,
                ParamsBuilder.createCommonParams(null, membership)
            )
        }
        // Tapping a single good opens the same membership jumpUrl as the container. Only the
        // tracking differs, as it carries the item and its position.
        memberGoodsAdapter?.setItemClickListener { membershipPriceItem, position ->
            url?.let { onStoreOperateItemClick?.invoke(it) }
            Tracker.click(
                "Page_Home",
                BlockEnum.STOREMODULE_MEMBER.block,
                ParamsBuilder.createCommonParams(
                    position,
                    membershipPriceItem
                )
            )
        }
        memberGoodsAdapter?.setData(goods)
        val layoutParams: LayoutParams = memberGoodsRv.layoutParams as LayoutParams
        // Matches the layout manager's threshold: a scrollable list of more than three goods runs
        // to the edge with no end margin and uses its own background.
        if (goods.size > 3) {
            layoutParams.marginEnd = 0
            memberGoodsRv.setBackgroundResource(R.drawable.bg_store_membership_list_than3)
        } else {
            layoutParams.marginEnd = context.resources.getDimensionPixelSize(R.dimen.dp_12)
            memberGoodsRv.setBackgroundResource(R.drawable.bg_store_membership_list)
        }
        // The margin was changed directly on the existing LayoutParams, so a new layout pass is
        // needed before it shows.
        memberGoodsRv.requestLayout()
        val desc = picData?.descImg
        val width = picData?.width?.toInt() ?: 0
        val height =
            picData?.height?.toInt() ?: 0
        // The privileges image follows the same rules as the header image, except that it does not
        // depend on the goods list, which is already known to be non-empty here.
        if (desc.isNullOrEmpty() || width <= 0 || height <= 0) {
            memberPrivilegesIv.gone()
        } else {
            val titleHeight = AppContextProvider.getAppContext().resources.getDimensionPixelSize(R.dimen.dp_22)
            val finalHeight = width * titleHeight / height
            memberPrivilegesIv.visible()
            memberPrivilegesIv.loadImage(
                url = desc,
                height = finalHeight,
                imgHeight = titleHeight
            )
        }
        // toBooleanStrictOrNull accepts only the exact strings "true" and "false". Anything else,
        // or a missing value, counts as false and hides the start time.
        val activityStart = picData?.isPreheat?.toBooleanStrictOrNull() ?: false
        // A missing or non-numeric beginTime becomes 0, which also hides the start time.
        val startTime = picData?.beginTime?.toLongOrNull() ?: 0L
        if (!activityStart || startTime <= 0) {
            startTimeTv.gone()
        } else {
            startTimeTv.visible()
            // When TimeUtils.getCurrentYear reports true for the start time, month, day, hours and
            // minutes are shown. Otherwise the year is prefixed as well.
            val timeFormat = if (TimeUtils.getCurrentYear(startTime)) "MM.dd HH:mm" else "yyyy.MM.dd HH:mm"
            // The formatted time is filled into the store_membership_activity_begin string
            // resource.
            startTimeTv.text = context.getString(R.string.store_membership_activity_begin, TimeUtils.stampToDate(startTime, timeFormat))
        }
    }

}
