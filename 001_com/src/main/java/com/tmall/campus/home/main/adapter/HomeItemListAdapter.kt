/*
 * Drives the home screen's multi-type RecyclerView: each HomeListItem's type picks a layout and
 * holder in onCreateViewHolder, and onBindViewHolder hands the item's untyped data to that holder,
 * which casts it and skips the bind when the runtime type does not match. Click callbacks are
 * stored by the setter methods, and holders read them at different moments: some when the holder
 * is created (waist banner, new-user banner, product background banner) and others at bind or
 * click time, so setters should run before holders are created. The four banner adapters are
 * single lazy instances shared by all holders of their kind. The list changes through setData,
 * through removeItem after a girdle ad reports back, and through a store-operation event,
 * registered at construction, that swaps in a new store item.
 */
package com.tmall.campus.home.main.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.miaozhen.MiaozhenTracker
import com.tmall.campus.ad.miaozhen.reportMiaoZhenClick
import com.tmall.campus.ad.miaozhen.reportMiaoZhenExposure
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.home.R
import com.tmall.campus.home.commodity.CommodityUtils
import com.tmall.campus.home.commodity.adapter.CommodityFragmentAdapter
import com.tmall.campus.home.commodity.ui.CommodityModuleView
import com.tmall.campus.home.commodity.ui.CommodityRecyclerView
import com.tmall.campus.home.main.HomeModuleType
import com.tmall.campus.home.main.bean.GrandPromotionInfo
import com.tmall.campus.home.main.bean.HomeListItem
import com.tmall.campus.home.main.bean.MemberBenefitsResourceCode
import com.tmall.campus.home.main.bean.NewUserEqualityEntranceCode
import com.tmall.campus.home.main.bean.NewUserEqualityEntranceCodeSecond
import com.tmall.campus.home.main.mapper.HomeListItemMapper
import com.tmall.campus.home.seckill.bean.SeckillAndBenefits
import com.tmall.campus.home.seckill.ui.NewMemberBenefitsView
import com.tmall.campus.home.seckill.ui.SeckillAndBenefitsView
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.associated.AssociateStoreModule
import com.tmall.campus.home.store.associated.AssociatedStoreList
import com.tmall.campus.home.store.garden.GardenStoreList
import com.tmall.campus.home.store.garden.GardenStoreModule
import com.tmall.campus.home.store.retail.StoreOperationModule
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.QuickLinkSource
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.bean.BannerResourceCode
import com.tmall.campus.ui.bean.ImageBannerInfo
import com.tmall.campus.ui.bean.NormalBannerResourceCode
import com.tmall.campus.ui.bean.WaistCincherResourceCode
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.MainProductView
import com.tmall.campus.ui.widget.QuickLinkView
import com.tmall.campus.ui.widget.banner.Banner
import com.tmall.campus.ui.widget.banner.BannerAdapter
import com.tmall.campus.ui.widget.banner.NormalBannerAdapter
import com.tmall.campus.ui.widget.banner.OnBackgroundChangeCallback
import com.tmall.campus.ui.widget.banner.OnPullRefreshColorCallback
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.ui.bean.QuickLinkResourceCode
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.webview.event.StandardEventDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * @Description 首页列表adapter，有多种item和header
 */
class HomeItemListAdapter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val fragmentManager: FragmentManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Points at the most recently created commodity holder. onCreateViewHolder overwrites it each
     * time a commodity holder is made, and getChildRecyclerView reads through it, so it stays null
     * until the first one exists.
     */
    var commodityModuleHolder: CommodityModuleHolder? = null
    // 数据
    private val data: MutableList<HomeListItem> = mutableListOf()

    // item 事件
    private var onBgImgClickListener: ((jumpUrl: String) -> Unit)? = null
    /**
     * Handed to MainProductView on every product-banner bind, so a new value takes effect at the
     * next bind.
     */
    private var onProductJumpClick: ((jumpUrl:String) -> Unit)? = null
    /**
     * Receives the jump url, the spid and the first SPU id from the product view's image click.
     */
    private var onProductImgClick: ((jumpUrl:String, spid: String, firstSpuId: Int) -> Unit)? = null
    private var onQuickLinkItemClick: ((jumpUrl:String) -> Unit)? = null
    private var onResourceBannerItemClick: ((jumpUrl:String) -> Unit)? = null
    private var onWaistBannerItemClick: ((jumpUrl:String) -> Unit)? = null
    private var onMemberBenefitsItemClick: ((jumpUrl:String) -> Unit)? = null
    private var onMemberBenefitsRootClick: ((jumpUrl:String) -> Unit)? = null
    private var onSchoolToolsItemClick: ((jumpUrl:String) -> Unit)? = null
    private var onRecommendCommodityItemClick: ((jumpUrl:String) -> Unit)? = null
    private var onOperationCommodityItemClick: ((jumpUrl:String) -> Unit)? = null
    private var onStoreOperateItemClick: ((jumpUrl:String) -> Unit)? = null
    /**
     * Takes no url, unlike the other item callbacks; QuickLinkView invokes it for its all-links
     * entry.
     */
    private var onAllQuickLinkClick: (() -> Unit)? = null

    //主题色
    private var onPullRefreshColorChange: ((color: String) -> Unit)? = null

    /**
     * Shared by every NormalBannerHolder. Each holder's init replaces its click listener, but that
     * lambda reads onResourceBannerItemClick when the click happens, so a callback set later still
     * applies.
     */
    private val normalAdapter by lazy {
        NormalBannerAdapter()
    }

    /**
     * Its click listener is copied from onWaistBannerItemClick when a WaistBannerHolder is
     * created, so setting that callback afterwards does not reach an existing holder.
     */
    private val waistBannerAdapter by lazy {
        BannerAdapter()
    }

    /**
     * Its click listener is built from onBgImgClickListener in the ProductBannerHolder init, so it
     * holds whatever value that callback had at holder creation.
     */
    private val productBannerAdapter by lazy {
        ProductBannerAdapter()
    }

    /**
     * Also receives onWaistBannerItemClick, in the NewUserEqualityHolder init, so waist banner
     * clicks and new-user gift clicks reach one callback.
     */
    private val newUserGiftAdapter by lazy {
        BannerAdapter()
    }


    // 运营数据变更
    private val STORE_OPERATION_CHANGE_EVENT = "StorePromotionDataChange"

    //钻石位距离首页Banner的距离
    private val diamondPositionMargin = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_105).toInt()

    // 设置数据
    fun setData(data: List<HomeListItem>) {
        this.data.clear()
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen until setData runs again; notifyDataSetChanged then rebinds every visible row.
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    init {
        // Registered once per adapter instance. The listener writes into data, so it always works
        // against the list that setData last supplied.
        registerStoreOperationChange()
    }

    fun setOnWaistBannerItemClick(action: (jumpUrl:String) -> Unit) {
        onWaistBannerItemClick = action
    }

    fun setOnQuickLinkItemClick(action: (jumpUrl:String) -> Unit) {
        onQuickLinkItemClick = action
    }

    /**
     * Unlike most setters here, this one and the next two take a nullable function, so passing
     * null clears the callback.
     */
    fun setOnJumpClickListener(function: ((jumpUrl:String) -> Unit)?) {
        onProductJumpClick = function
    }

    fun setOnProductImgClickListener(function: ((jumpUrl:String, spid: String, firstSpuId: Int) -> Unit)?) {
        onProductImgClick = function
    }

    fun setOnResourceBannerItemClick(action: ((jumpUrl:String) -> Unit)?) {
        onResourceBannerItemClick = action
    }

    fun setOnMemberBenefitsItemClick(action: (jumpUrl:String) -> Unit) {
        onMemberBenefitsItemClick = action
    }

    fun setOnMemberBenefitsRootClick(action: (jumpUrl:String) -> Unit) {
        onMemberBenefitsRootClick = action
    }

    fun setOnPullRefreshColorChange(action: (color: String) -> Unit) {
        onPullRefreshColorChange = action
    }

    fun setOnBgImgClickListener(action: (jumpUrl:String) -> Unit) {
        onBgImgClickListener = action
    }

    fun setOnSchoolToolsItemClick(action: (jumpUrl:String) -> Unit) {
        onSchoolToolsItemClick = action
    }

    fun setOnRecommendCommodityClickListener(action: (jumpUrl:String) -> Unit) {
        onRecommendCommodityItemClick = action
    }

    fun setOnOperationCommodityClickListener(action: (jumpUrl:String) -> Unit) {
        onOperationCommodityItemClick = action
    }

    fun setOnStoreOperateItemClick(action: (jumpUrl:String) -> Unit) {
        onStoreOperateItemClick = action
    }

    fun setOnAllQuickLinkClick(action: () -> Unit) {
        onAllQuickLinkClick = action
    }

    override fun getItemViewType(position: Int): Int {
        // The item's type doubles as the view type, so it has to match a HomeModuleType value
        // handled in onCreateViewHolder; any other value gets a quick-link holder.
        return data[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            HomeModuleType.TYPE_PRODUCT_BANNER.type -> {
                // 主商品Banner
                inflater.inflate(R.layout.header_product_banner, parent, false).run {
                    viewHolder = ProductBannerHolder(this)
                }
            }
            HomeModuleType.TYPE_NORMAL_BANNER.type -> {
                // 常规类型资源位 pic banner
                inflater.inflate(R.layout.header_normal_banner, parent, false).run {
                    viewHolder = NormalBannerHolder(this)
                }
            }
            HomeModuleType.TYPE_MEMBER_BENEFITS.type -> {
                // 会员福利
                inflater.inflate(R.layout.header_member_benefits, parent, false).run {
                    viewHolder = MemberBenefitsHolder(this)
                }
            }
            HomeModuleType.TYPE_WAIST_BANNER.type -> {
                // 腰带图
                inflater.inflate(R.layout.header_waist_banner, parent, false).run {
                    viewHolder = WaistBannerHolder(this)
                }
            }
            HomeModuleType.TYPE_STORE_OPERATE.type -> {
                inflater.inflate(R.layout.header_store_promotion, parent, false).run {
                    viewHolder = StoreOperateHolder(this)
                }
            }
            HomeModuleType.TYPE_COMMODITY_MODULE.type -> {
                // 商品
                inflater.inflate(R.layout.holder_commodity, parent, false).run {
                    viewHolder = CommodityModuleHolder(this)
                    // Kept so the host can reach the nested commodity list; a later commodity
                    // holder replaces this reference.
                    commodityModuleHolder = viewHolder as CommodityModuleHolder
                }
            }
            HomeModuleType.TYPE_GIRDLE_AD.type -> {
                // 腰带广告
                inflater.inflate(R.layout.holder_girdle_ad, parent, false).run {
                    viewHolder = GirdleAdHolder(this)
                }
            }
            HomeModuleType.TYPE_NEW_USER_EQUALITY_ENTRANCE.type -> {
                // 新用户福利
                inflater.inflate(R.layout.holder_new_user_equality, parent, false).run {
                    viewHolder = NewUserEqualityHolder(this)
                }
            }
            HomeModuleType.TYPE_SECKILL.type -> {
                // 秒杀福利
                inflater.inflate(R.layout.holder_seckill_benefits, parent, false).run {
                    viewHolder = SeckillAndBenefitsHolder(this)
                }
            }
            HomeModuleType.TYPE_GRAND_PROMOTION.type -> {
                // 金刚位活动专区
                inflater.inflate(R.layout.holder_grand_promotion, parent, false).run {
                    viewHolder = GrandPromotionHolder(this)
                }
            }
            HomeModuleType.TYPE_NEW_USER_EQUALITY_ENTRANCE_SECOND.type -> {
                // 新用户福利2.0
                inflater.inflate(R.layout.holder_new_user_equality_second, parent, false).run {
                    viewHolder = NewUserEqualitySecondHolder(this)
                }
            }
            HomeModuleType.TYPE_GARDEN_STORE_LIST.type -> {
                // 园区店铺
                inflater.inflate(R.layout.holder_garden_store_list, parent, false).run {
                    viewHolder = GardenStoreHolder(this)
                }
            }
            HomeModuleType.TYPE_ASSOCIATED_STORE_LIST.type -> {
                // 关联品牌
                inflater.inflate(R.layout.holder_associate_store_list, parent, false).run {
                    viewHolder = AssociateStoreHolder(this)
                }
            }
            HomeModuleType.TYPE_NO_MORE_FOOTER.type -> {
                // 无更多提示
                inflater.inflate(R.layout.holder_no_more_footer, parent, false).run {
                    viewHolder = NoMoreFooterHolder(this)
                }
            }
            else -> {
                // Covers the quick-link type and every unlisted type. An unknown type still
                // inflates the quick-link layout and binds through bindQuickLinks, which returns
                // early unless the data is a list.
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.header_quick_link, parent, false).run {
                        viewHolder = QuickLinkHolder(this)
                    }
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch goes by holder class rather than by item type, and each bind method checks its
        // data's runtime type itself. NoMoreFooterHolder falls into the empty else branch because
        // it has nothing to bind.
        when (viewHolder) {
            is ProductBannerHolder -> {
                viewHolder.bindProductBanner(data[position])
            }
            is NormalBannerHolder -> {
                viewHolder.bindNormalBanner(data[position])
            }
            is MemberBenefitsHolder -> {
                viewHolder.bindMemberBenefits(data[position])
            }
            is WaistBannerHolder -> {
                viewHolder.bindWaistBanner(data[position])
            }
            is QuickLinkHolder -> {
                viewHolder.bindQuickLinks(data[position])
            }
            is StoreOperateHolder -> {
                viewHolder.bindStoreOperate(data[position])
            }
            is CommodityModuleHolder -> {
                // The item is ignored here: the commodity tabs come from CommodityUtils, not from
                // data.
                viewHolder.bindCommodityModule()
            }
            is GirdleAdHolder -> {
                viewHolder.bindGirdleAd(data[position],position)
            }
            is NewUserEqualityHolder -> {
                viewHolder.bindNewUserGift(data[position])
            }
            is SeckillAndBenefitsHolder -> {
                viewHolder.bindSeckillBenefits(data[position])
            }
            is GrandPromotionHolder -> {
                viewHolder.bindActivityMainZone(data[position])
            }
            is NewUserEqualitySecondHolder -> {
                viewHolder.bindNewUserGift(data[position])
            }
            is GardenStoreHolder -> {
                viewHolder.bindGardenStore(data[position])
            }
            is AssociateStoreHolder -> {
                viewHolder.bindAssociateStore(data[position])
            }
            else -> {
            }
        }
    }

    /**
     * Removes one item instance later, on the main dispatcher through context.launch. With isDelay
     * false the coroutine waits 3000 ms first; with true it removes at once. The lookup compares
     * by identity (===), so an equal but separate HomeListItem is not matched.
     */
    fun removeItem(item: HomeListItem, isDelay: Boolean) {
        try {
            context.launch(Dispatchers.Main) {
                if (!isDelay) {
                    // Example: removeItem(ad, false) at t=0 takes the ad out at about t=3000 ms,
                    // if that same instance is still in the list.
                    delay(3000)
                }
                // The item is looked up after the wait, because the list may have been
                // replaced or shortened in the meantime. An item that is no longer present is
                // ignored.
                val index = data.indexOfFirst { it === item }
                if (index != -1) {
                    // Removal is by item, at its current index.
                    data.removeAt(index)
                    notifyItemRemoved(index)
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null until a commodity holder has been created.
     */
    fun getChildRecyclerView(): CommodityRecyclerView? {
        return commodityModuleHolder?.getChildRecyclerView()
    }

    fun getCommodityHolderPosition(): Int {
        var position = -1
        // Scans the whole list and keeps the last match, so with two commodity items the later
        // index wins. Example: types [banner, commodity, footer] give 1; a list without a
        // commodity item gives -1.
        data.forEachIndexed { index, homeListItem ->
            if (homeListItem.type == HomeModuleType.TYPE_COMMODITY_MODULE.type) {
                position = index
            }
        }
        return position
    }


    // 腰带图
    inner class WaistBannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val banner by lazy {
            itemView.findViewById<Banner<ImageBannerInfo>>(R.id.waist_banner)
        }

        /**
         * Runs once per holder: the shared adapter takes the waist callback as it stands now, and
         * the banner is tied to lifecycleOwner once instead of on every bind.
         */
        init {
            waistBannerAdapter.onItemClickListener = onWaistBannerItemClick
            banner.addLifeCycleObserver(lifecycleOwner)
        }

        fun bindWaistBanner(data: HomeListItem) {
            if (data.data !is List<*>) return
            try {
                (data.data as? List<WaistCincherResourceCode.WaistCincherList>)?.run {
                    banner.setAdapter(waistBannerAdapter)
                    this[0].carousel?.let { banner.setAutoLoop(it) }
                    // The interval goes through toInt, so a null carouselTime leaves the banner's
                    // current interval unchanged.
                    this[0].carouselTime?.toInt()?.let { banner.setLoopInterval(it) }
                    this[0].data?.let {
                        banner.setData(it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // quickLink
    inner class QuickLinkHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val qlMain by lazy {
            itemView.findViewById<QuickLinkView>(R.id.ql_header_main)
        }

        fun bindQuickLinks(data: HomeListItem) {
            if (data.data !is List<*>) return
            try {
                (data.data as? List<*>)?.run {
                    @Suppress("UNCHECKED_CAST")
                    qlMain.setQuickLinkList(this as List<QuickLinkResourceCode.QuickLinkInfo>, QuickLinkSource.MAIN, SchoolUtils.getCurrentCampus()?.id, SchoolUtils.getCurrentCampus()?.campusName)
                    // The three callbacks are read at bind time, so a setter called after the
                    // first bind takes effect on the next bind.
                    qlMain.onItemClickListener = onQuickLinkItemClick
                    qlMain.onSchoolToolsItemClickListener = onSchoolToolsItemClick
                    qlMain.onAllQuickLinkClickListener = onAllQuickLinkClick
                    // The check runs over the adapter's whole list, not this item. When
                    // HomeListItemMapper reports no banner, the quick-link view is pushed down by
                    // diamondPositionMargin; otherwise it sits flush at 0.
                    if (HomeListItemMapper().isBannerListNotExit(this@HomeItemListAdapter.data)) {
                        qlMain.setQuickLinkMarginTop(diamondPositionMargin)
                    } else {
                        qlMain.setQuickLinkMarginTop(0)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun QuickLinkView.setQuickLinkMarginTop(marginTop: Int) {
            // The cast expects the QuickLinkView's parent to be a ConstraintLayout. Assigning
            // layoutParams back is what makes Android apply the new margin, since it requests a
            // layout.
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = marginTop
            this.layoutParams = layoutParams
        }
    }

    //会员福利
    inner class MemberBenefitsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val benefitsView by lazy {
            itemView.findViewById<NewMemberBenefitsView>(R.id.view_benefits)
        }

        fun bindMemberBenefits(data: HomeListItem) {
            if (data.data !is MemberBenefitsResourceCode.MemberBenefitsList) return
            try {
                // Both callbacks are reassigned on every bind, before setData, so a rebound holder
                // picks up the adapter's current callbacks.
                benefitsView.onRootViewClickListener = onMemberBenefitsRootClick
                benefitsView.onItemClickListener = onMemberBenefitsItemClick
                (data.data as? MemberBenefitsResourceCode.MemberBenefitsList)?.run {
                    benefitsView.setData(this, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class SeckillAndBenefitsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val seckillAndBenefitsView by lazy {
            itemView.findViewById<SeckillAndBenefitsView>(R.id.view_seckill_benefits)
        }

        fun bindSeckillBenefits(data: HomeListItem) {
            if (data.data !is SeckillAndBenefits) return
            // Any exception during this bind is swallowed without logging. addLifeCycleObserver is
            // called on every bind of this holder, not once in init.
            try {
                (data.data as? SeckillAndBenefits)?.run {
                    seckillAndBenefitsView.addLifeCycleObserver(lifecycleOwner)
                    seckillAndBenefitsView.onNewMbClickListener = onMemberBenefitsRootClick
                    seckillAndBenefitsView.onNewMbItemClickListener = onMemberBenefitsItemClick
                    seckillAndBenefitsView.setData(this)
                }
            } catch (e: Exception) {
            }
        }
    }

    //活动专区
    inner class GrandPromotionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivMain by lazy {
            itemView.findViewById<ImageView>(R.id.iv_main)
        }

        private val ivSub by lazy {
            itemView.findViewById<ImageView>(R.id.iv_sub)
        }

        /**
         * Forwards a non-null url to onResourceBannerItemClick; a null url or an unset callback
         * does nothing.
         */
        private fun handleAreaClick(url: String?) {
            url?.let {
                onResourceBannerItemClick?.invoke(it)
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        fun bindActivityMainZone(data: HomeListItem) {
            if (data.data !is GrandPromotionInfo.GrandPromotion) return
            try {
                (data.data as? GrandPromotionInfo.GrandPromotion)?.run {
                    //主图
                    mainArea?.picUrl?.let {
                        if (it.isNotBlank()) {
                            ivMain.load(it)
                        }
                    }
                    // The main image acts as three tap zones, resolved on ACTION_UP. Every other
                    // action returns true, so the view keeps receiving the gesture up to
                    // ACTION_UP; returning false on ACTION_DOWN would stop later events.
                    ivMain.setOnTouchListener { view, event ->
                        if (event.action == MotionEvent.ACTION_UP) {
                            val wid = view.width
                            val xPoint: Float = event.getX()
                            // The width is split 75/200/75 out of 350. For a 700 px image,
                            // shortPart is 150 and longPart 550, so x below 150 is the left zone,
                            // 150 up to 550 the middle zone, and 550 and above the right zone.
                            val longPart = 275 * wid / 350f
                            val shortPart = 75 * wid / 350f
                            if (xPoint < shortPart) {
                                // A zone with a link logs the click and returns true, which
                                // consumes the touch; a zone without one returns false and the
                                // touch is not consumed.
                                mainArea?.leftLinkUrl?.let {
                                    handleAreaClick(it)
                                    // Zones are logged as tmindex 0, 1 and 2 from left to right;
                                    // the sub image uses 3.
                                    val position = "0"
                                    Logger.viewClick(
                                        BlockEnum.PAGE_MARKETING_ACTIVITIES.block, BlockEnum.PAGE_MARKETING_ACTIVITIES.block,
                                        "tmindex" to position
                                    )
                                    true
                                } ?: false
                            } else if (xPoint < longPart) {
                                mainArea?.midLinkUrl?.let {
                                    handleAreaClick(it)
                                    val position = "1"
                                    Logger.viewClick(
                                        BlockEnum.PAGE_MARKETING_ACTIVITIES.block, BlockEnum.PAGE_MARKETING_ACTIVITIES.block,
                                        "tmindex" to position
                                    )
                                    true
                                } ?: false
                            } else {
                                mainArea?.rightLinkUrl?.let {
                                    handleAreaClick(it)
                                    val position = "2"
                                    Logger.viewClick(
                                        BlockEnum.PAGE_MARKETING_ACTIVITIES.block, BlockEnum.PAGE_MARKETING_ACTIVITIES.block,
                                        "tmindex" to position
                                    )
                                    true
                                } ?: false
                            }
                        } else true
                    }

                    //次图
                    subArea?.picUrl?.let {
                        // The sub image is shown only for a non-blank picUrl. A null subArea, or a
                        // null or blank url, hides it.
                        if (it.isNotBlank()) {
                            ivSub.load(it)
                            ivSub.visible()
                        } else {
                            ivSub.gone()
                        }
                    } ?: ivSub.gone()
                    // The click is logged with tmindex 3 even when subArea has no linkUrl; the
                    // jump happens only when a link exists.
                    ivSub.setOnThrottleClickListener {
                        val position = "3"
                        Logger.viewClick(
                            BlockEnum.PAGE_MARKETING_ACTIVITIES.block, BlockEnum.PAGE_MARKETING_ACTIVITIES.block,
                            "tmindex" to position
                        )
                        subArea?.linkUrl?.let {
                            handleAreaClick(it)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }


    inner class StoreOperateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val viewStore by lazy {
            itemView.findViewById<StoreOperationModule>(R.id.view_store)
        }

        fun bindStoreOperate(data: HomeListItem) {
            try {
                (data.data as? StoreOperateResourceCode.StorePromotion)?.run {
                    viewStore.setData(this)
                }
                // Called on every bind, even when the cast above failed.
                viewStore.addLifeCycleOwner(lifecycleOwner)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }


    inner class ProductBannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val productBanner by lazy {
            itemView.findViewById<MainProductView>(R.id.view_product)
        }

        private val productBgBanner by lazy {
            itemView.findViewById<Banner<BannerResourceCode.BannerInfo>>(R.id.product_bg_banner)
        }

        /**
         * Set when the product view changes its own position. The page change that follows in the
         * background banner then sends no PositionEvent, and onPageScrolledFinish clears the flag
         * again.
         */
        private var isProductBannerClick: Boolean = false

        // 轮播配置信息
        private var isAutoLoop = true
        /**
         * Default interval for the background banner, kept unless the banner_brand config supplies
         * a parsable carouselTime.
         */
        private var loopTime = 5000

        // 获取配置
        private fun resolveBannerConfig() {
            // Reads the banner_brand config as a JSON object with a boolean carousel and a string
            // carouselTime. A missing or malformed config throws, the catch prints it, and the
            // defaults true and 5000 stay.
            try {
                val bannerConfigString =
                    ConfigUtils.readStringConfig("banner_brand", "")
                val bannerJsonObject = JSONObject(bannerConfigString)
                isAutoLoop = bannerJsonObject.getBoolean("carousel")
                // carousel is read before carouselTime. If only carouselTime is absent or not an
                // integer, the new isAutoLoop is kept while loopTime stays 5000.
                val time = bannerJsonObject.getString("carouselTime")
                loopTime = Integer.parseInt(time)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        init {
            // The config is read once per holder, in init, so a config change reaches only holders
            // created afterwards.
            resolveBannerConfig()
            // The callback is wrapped so that a null url reaches it as an empty string. If no
            // callback is set when the holder is created, the adapter's listener becomes null.
            productBannerAdapter.onItemClickListener =
                onBgImgClickListener?.let { action -> { url: String? -> action(url.orEmpty()) } }
            productBgBanner.addLifeCycleObserver(lifecycleOwner)
            productBgBanner.setOnBackgroundChangeListener(object : OnBackgroundChangeCallback<BannerResourceCode.BannerInfo> {
                override fun onPageSelected(realPosition: Int, pageResList: List<BannerResourceCode.BannerInfo>) {
                    // A page change driven by auto-loop or swiping is broadcast on LiveEventBus; a
                    // change started from the product view is not.
                    if (!isProductBannerClick) {
                        LiveEventBus.send(
                            MainProductView.PositionEvent(realPosition)
                        )
                    }
                }

                override fun onPageScrolled(
                    realPosition: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrolledFinish() {
                    // Clears the flag after a scroll ends and leaves it false otherwise, so each
                    // product-driven move suppresses exactly one round of PositionEvents.
                    isProductBannerClick = if (isProductBannerClick) {
                        false
                    } else {
                        isProductBannerClick
                    }

                }

            })
        }

        fun bindProductBanner(data: HomeListItem) {
            if (data.data !is List<*>) return
            // Fewer than four entries binds nothing and keeps the previous binding. Otherwise
            // exactly the first four are used, for both the background banner and the product
            // view, so a list of six shows entries 0 to 3.
            if ((data.data as? List<BannerResourceCode.BannerInfo>)?.size!! < 4) {
                return
            }
            (data.data as? List<BannerResourceCode.BannerInfo>)?.subList(
                0,
                4
            )?.let {
                productBgBanner.setAdapter(productBannerAdapter)
                productBgBanner.setData(it)
                productBgBanner.setAutoLoop(isAutoLoop)
                productBgBanner.setLoopInterval(loopTime)
                // Removed on every bind, after setData.
                productBgBanner.removeIndicator()
            }
            productBanner.setProductList((data.data as? List<BannerResourceCode.BannerInfo>)?.subList(0, 4))
            productBanner.setScrollToPositionObserver(lifecycleOwner)
            productBanner.setOnJumpClickListener(onProductJumpClick)
            productBanner.setOnProductImgClickListener(onProductImgClick)
            // The flag is set before setPosition, so the onPageSelected that this move triggers
            // sends no PositionEvent.
            productBanner.setProductPositionChange {
                isProductBannerClick = true
                productBgBanner.setPosition(it)
            }
            productBanner.setOnItemClickListener()
        }
    }

    inner class NormalBannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val normalBanner by lazy {
            itemView.findViewById<Banner<NormalBannerResourceCode.NormalBannerInfo>>(R.id.normal_banner)
        }

        /**
         * Per-holder memory of the last exposure-reported page. It starts at -1, so the first page
         * seen is always reported.
         */
        private var lastReportedPosition = -1

        init {
            // A click serialises the banner item with fastjson for the MiaoZhen click report, then
            // jumps only when jumpUrl is non-null.
            normalAdapter.onItemClickListener = {
                val jsonStr = JSON.toJSONString(it)
                reportMiaoZhenClick(
                    MiaozhenTracker.EVENT_HOME_BANNER_CLICK,
                    jsonStr,
                    it.miaozhenActivityId,
                    it.miaozhenSpid,
                    it.miaozhenStatistics
                )
                it.jumpUrl?.run {
                    onResourceBannerItemClick?.invoke(this)
                }
            }
            normalBanner.addLifeCycleObserver(lifecycleOwner)
            normalBanner.setOnPullRefreshColorChangeListener(
                object : OnPullRefreshColorCallback<NormalBannerResourceCode.NormalBannerInfo> {
                    override fun onPageScrolled(
                        position: Int,
                        pageResList: List<NormalBannerResourceCode.NormalBannerInfo>
                    ) {
                       // The color callback fires on every call that has a non-null color, before
                       // the duplicate check. Exposure is reported only when the position differs
                       // from the last reported one, so positions 0, 0, 1, 0 report exposures for
                       // 0, 1 and 0.
                       pageResList[position].let {
                           it.color?.let { color ->
                               onPullRefreshColorChange?.invoke(color)
                           }
                           if (position == lastReportedPosition) {
                               // Leaves onPageScrolled, because let is inline, so the repeated
                               // position gets no exposure report.
                               return
                           }
                           lastReportedPosition = position
                           val jsonStr = JSON.toJSONString(it)
                           reportMiaoZhenExposure(
                               MiaozhenTracker.EVENT_HOME_BANNER_EXPOSURE,
                               jsonStr,
                               it.miaozhenActivityId,
                               it.miaozhenSpid,
                               it.miaozhenStatistics
                           )
                       }
                    }
                }
            )
        }

        fun bindNormalBanner(data: HomeListItem) {
            if (data.data !is List<*>) return
            try {
                (data.data as? List<NormalBannerResourceCode.NormalBannerInfo>)?.run {
                    // The shared adapter is set again on every bind, then given this item's list.
                    normalBanner.setAdapter(normalAdapter)
                    normalBanner.setData(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class AssociateStoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val associateStoreModule by lazy {
            itemView.findViewById<AssociateStoreModule>(R.id.associateStoreModule)
        }

        fun bindAssociateStore(data: HomeListItem) {
            // Binds only an AssociatedStore; other data returns early, and exceptions are
            // swallowed without logging.
            if (data.data !is AssociatedStoreList.AssociatedStore) return
            try {
                (data.data as? AssociatedStoreList.AssociatedStore)?.run {
                    associateStoreModule.setData(this)
                }
            } catch (e: Exception) {
            }
        }
    }

    inner class GardenStoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val gardenStoreModule by lazy {
            itemView.findViewById<GardenStoreModule>(R.id.gardenStoreModule)
        }

        fun bindGardenStore(data: HomeListItem) {
            // Binds only a GardenStore; other data returns early, and exceptions are swallowed
            // without logging.
            if (data.data !is GardenStoreList.GardenStore) return
            try {
                (data.data as? GardenStoreList.GardenStore)?.run {
                    gardenStoreModule.setData(this)
                }
            } catch (e: Exception) {
            }
        }
    }

    inner class CommodityModuleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val commodityModuleView by lazy {
            itemView.findViewById<CommodityModuleView>(R.id.cmv_commodity)
        }

        /**
         * Each bind builds a new CommodityFragmentAdapter on the adapter's fragmentManager and the
         * owner's lifecycle, then resets the tabs and the search url, so rebinding replaces the
         * pager's fragment adapter.
         */
        fun bindCommodityModule() {
            val tabList = CommodityUtils.resolveFeedsChannel()
            val adapter = CommodityFragmentAdapter(
                fragmentManager,
                lifecycleOwner.lifecycle
            )
            adapter.setTabList(tabList)
            commodityModuleView.setTabList(tabList)
            // The search url is read from KVPreferences on each bind, so a stored change appears
            // at the next bind.
            commodityModuleView.setSearchUrl(KVPreferences.get("commodity_search_url",""))
            commodityModuleView.setFragmentAdapter(adapter)
        }

        fun reLayoutCommodityView() {
            commodityModuleView.reLayout()
        }

        fun getChildRecyclerView(): CommodityRecyclerView? {
           // Delegates to the module view; getChildRecyclerView on the adapter returns this
           // through commodityModuleHolder.
           return commodityModuleView.childRecyclerView
        }
    }

    inner class NewUserEqualityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val newUserGiftBanner by lazy {
            itemView.findViewById<Banner<ImageBannerInfo>>(R.id.new_user_banner)
        }

        /**
         * Copies the waist callback into the shared adapter when the holder is created; the banner
         * is tied to lifecycleOwner once per holder.
         */
        init {
            newUserGiftAdapter.onItemClickListener = onWaistBannerItemClick
            newUserGiftBanner.addLifeCycleObserver(lifecycleOwner)
        }

        fun bindNewUserGift(data: HomeListItem) {
            if (data.data !is NewUserEqualityEntranceCode.NewUserEqualityEntrance) return
            try {
                (data.data as? NewUserEqualityEntranceCode.NewUserEqualityEntrance)?.run {
                    newUserGiftBanner.setAdapter(newUserGiftAdapter)
                    // The carousel string is parsed strictly: only "true" enables looping, and any
                    // other value disables it. A null carousel leaves the banner's setting
                    // unchanged.
                    carousel?.let { newUserGiftBanner.setAutoLoop(it.toBooleanStrictOrNull() ?: false) }
                    carouselTime?.let {
                        // A carouselTime that is not an integer gives an interval of 0.
                        newUserGiftBanner.setLoopInterval(it.toIntOrNull() ?: 0)
                    }
                    this.data?.let {
                        newUserGiftBanner.setData(it)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 新用户福利
     *         2.0 配置
     */
    inner class NewUserEqualitySecondHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivNew by lazy {
            itemView.findViewById<ImageView>(R.id.iv_new)
        }

        fun bindNewUserGift(data: HomeListItem) {
            if (data.data !is NewUserEqualityEntranceCodeSecond.Data) return
            try {
                (data.data as? NewUserEqualityEntranceCodeSecond.Data)?.run {
                    imgUrl?.let {
                        // A null or blank url skips loading, leaving whatever the ImageView
                        // already shows.
                        if (it.isNotBlank()) {
                            ivNew.load(it)
                        }
                    }
                    // Every click is logged for page_gift with the NEWMAN_GIFT block; the jump
                    // happens only when jumpUrl is non-null.
                    ivNew.setOnThrottleClickListener {
                        Logger.viewClick("page_gift",BlockEnum.NEWMAN_GIFT.block)
                        this@run.jumpUrl?.let { url ->
                            onResourceBannerItemClick?.invoke(url)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    inner class GirdleAdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val flAdContainer by lazy {
            itemView.findViewById<FrameLayout>(R.id.fl_ad_container)
        }

        /**
         * Per-holder timestamp from SystemClock.uptimeMillis of the last ad shown, used to
         * debounce rebinding.
         */
        private var lastAdTime = 0L

        private val debounceDelay = 3000L

        fun bindGirdleAd(data: HomeListItem,position: Int) {
            if (data.data !is String) return
            val currentTime = SystemClock.uptimeMillis()
            // Rebinding the same holder within 3000 ms of the last shown ad does nothing. Example:
            // an ad shown at t=10000 blocks binds until t=13000, where the difference is no longer
            // below 3000.
            if (currentTime - lastAdTime < debounceDelay) {
                return
            }
            try {
                (data.data as? String)?.run {
                    // When the callback reports true, the program node's close status is handled
                    // and the item is removed at once. When it reports false, removeItem waits
                    // 3000 ms before removing the item.
                    CampusAd.showMixAd(context, flAdContainer, AdNode.GIRDLE.node,
                        AdConfigNode.INDEX_GIRDLE.programNode) {
                        if (it) {
                            ProgramConfigUtils.handleCloseStatus(AdConfigNode.INDEX_GIRDLE.programNode)
                        }
                        // 是否需要删除广告
                        removeItem(data, it)
                    }
                    // Stamped right after showMixAd returns, not when its callback fires. If
                    // showMixAd throws, the stamp is skipped and the next bind tries again.
                    lastAdTime = currentTime
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Holds only the inflated footer layout; nothing is bound to it.
     */
    inner class NoMoreFooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // 注册运营数据变更事件
    private fun registerStoreOperationChange() {
        /**
         * The listener runs whenever the store-operation event is dispatched, and parse or lookup
         * failures are logged at debug level.
         */
        StandardEventDispatcher.registerEventListener(STORE_OPERATION_CHANGE_EVENT) {
            try {
                val storeOperation =
                    JSON.parseObject(it, StoreOperateResourceCode.StorePromotion::class.java)
                var index = -1
                // Only the first store-operate item is replaced; any later one keeps its old data.
                for (i in data.indices) {
                    if (data[i].type == HomeModuleType.TYPE_STORE_OPERATE.type) {
                        index = i
                        break
                    }
                }
                // Without a store-operate item in the list, the event is ignored.
                if (index == -1) {
                    return@registerEventListener
                }
                // A new HomeListItem replaces the old one, and notifyItemChanged rebinds only that
                // row through bindStoreOperate.
                this.data[index] = HomeListItem(HomeModuleType.TYPE_STORE_OPERATE.type, storeOperation)
                notifyItemChanged(index)
            } catch (e: Exception) {
                Log.d("HomeItemListAdapter", "registerStoreOperationChange: ${e.message}")
            }
        }
    }

    /**
     * Counts every item in the list, footer included.
     */
    override fun getItemCount(): Int {
        return data.size
    }
}
