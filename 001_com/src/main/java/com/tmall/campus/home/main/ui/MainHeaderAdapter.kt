/*
 * Turns a list of MainRecyclerItem into the home page header rows of a RecyclerView that uses a
 * StaggeredGridLayoutManager. setItems replaces the whole list, getItemViewType hands each item's
 * type to onCreateViewHolder, which picks a layout and holder class, and onBindViewHolder then
 * dispatches on the holder's class to its bind method. Only the commodity cards share a grid row;
 * every other header spans the full width. Click callbacks are stored in nullable fields, and the
 * holders pass them on to views and to three banner adapters shared by all holders of the same
 * kind.
 */
package com.tmall.campus.home.main.ui

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tmall.campus.home.R
import com.tmall.campus.home.main.bean.MainRecyclerItem
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.StoreOperateView
import com.tmall.campus.ui.QuickLinkSource
import com.tmall.campus.ui.bean.BannerResourceCode
import com.tmall.campus.ui.bean.CommodityInfo
import com.tmall.campus.ui.bean.MemberBenefitsResourceCode
import com.tmall.campus.ui.bean.NormalBannerResourceCode
import com.tmall.campus.ui.bean.WaistCincherResourceCode
import com.tmall.campus.ui.enum_.BlockEnum
import com.tmall.campus.ui.widget.MainProductView
import com.tmall.campus.ui.widget.MemberBenefitsView
import com.tmall.campus.ui.widget.QuickLinkView
import com.tmall.campus.ui.widget.banner.Banner
import com.tmall.campus.ui.widget.banner.BannerAdapter
import com.tmall.campus.ui.widget.banner.NormalBannerAdapter
import com.tmall.campus.ui.widget.banner.ProductBannerAdapter
import e.f.a.c.d.a.i
import app.campus.common.config.AppConfig
import app.campus.common.home.main.listener.ProductBackgroundChangeListener
import app.campus.common.home.main.listener.PullRefreshColorListener
import app.campus.common.image.ImageLoader
import app.campus.common.track.Tracker
import app.campus.common.ui.ViewUtils
import app.campus.common.ui.util.ExposureParams
import app.campus.common.ui.util.ParamsBuilder
import app.campus.common.ui.util.ResourceUtils
import app.campus.common.util.ScreenUtils
import app.campus.common.util.ext.DensityUtils
import app.campus.common.util.ext.StringUtils
import org.json.JSONObject

/**
 * lifecycleOwner is handed to every banner and to the product view, so their loops and observers
 * follow that owner's lifecycle.
 */
class MainHeaderAdapter(private val lifecycleOwner: LifecycleOwner) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every callback stays null until its setter runs, and all call sites use safe calls or pass
     * the nullable value on, so an unset callback simply means the click does nothing here. The
     * banner holders read their callback only once, in their init blocks, so those setters must
     * run before the first such holder is created.
     */
    private var waistBannerClickListener: ((String) -> Unit)? = null
    private var quickLinkItemClickListener: ((String) -> Unit)? = null
    private var memberBenefitsItemClickListener: ((String) -> Unit)? = null
    private var memberBenefitsRootClickListener: ((String) -> Unit)? = null
    private var schoolToolsClickListener: ((String) -> Unit)? = null
    private var commodityJumpListener: ((String) -> Unit)? = null
    private var normalBannerClickListener: ((String) -> Unit)? = null
    private var productClickListener: ((String) -> Unit)? = null
    private var commodityDetailListener: ((String) -> Unit)? = null
    private var storeOperateItemClickListener: ((String) -> Unit)? = null
    private var allQuickLinkClickListener: (() -> Unit)? = null
    private var commodityActionListener: ((Int, String) -> Unit)? = null
    private var productJumpClickListener: ((String) -> Unit)? = null
    private var productImgClickListener: ((String, String, Int) -> Unit)? = null
    private var productBannerClickListener: ((String) -> Unit)? = null

    /**
     * Card width is half of the screen width after 12dp margins on both sides and an 11dp gap. For
     * example, on a 1080px screen where dp2px(12) is 36 and dp2px(11) is 33, (1080 - 72 - 33) / 2f
     * gives 487.5f.
     */
    private val cardWidth =
        (ScreenUtils.screenWidth() - DensityUtils.dp2px(12) * 2 - DensityUtils.dp2px(11)) / 2f
    /**
     * Each of the three banner adapters is a single lazy instance shared by all holders of that
     * banner kind.
     */
    private val normalBannerAdapter by lazy { NormalBannerAdapter() }
    private val waistBannerAdapter by lazy { BannerAdapter() }
    private val productBannerAdapter by lazy { ProductBannerAdapter() }
    /**
     * The adapter keeps its own list; setItems copies the caller's elements into it.
     */
    private val items = mutableListOf<MainRecyclerItem>()


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The item's type is used directly as the view type, so it must match one of the values
     * handled in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProductBannerHeader -> holder.bindProductBanner(items[position])
            is NormalBannerHeader -> holder.bindNormalBanner(items[position])
            is MemberBenefitsHeader -> holder.bindMemberBenefits(items[position])
            is WaistBannerHeader -> holder.bindWaistBanner(items[position])
            is QuickLinkHeader -> holder.bindQuickLink(items[position])
            is StoreOperateHeader -> holder.bindStoreOperate(items[position])
            is CommodityOperationHeader -> holder.bindCommodityOperation(items[position])
        }
    }

    /**
     * Types 0, 10, 2, 3 and 8 each map to their own layout. Types 9 and 6 both use the commodity
     * card layout, and any other value, including unknown ones, falls back to the quick link
     * header.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> {
                val view = inflate.inflate(R.layout.header_product_banner, parent, false)
                ProductBannerHeader(view)
            }
            10 -> {
                val view = inflate.inflate(R.layout.header_store_promotion, parent, false)
                StoreOperateHeader(view)
            }
            9 -> {
                val view = inflate.inflate(R.layout.item_main_commodity, parent, false)
                CommodityOperationHeader(view)
            }
            2 -> {
                val view = inflate.inflate(R.layout.header_member_benefits, parent, false)
                MemberBenefitsHeader(view)
            }
            3 -> {
                val view = inflate.inflate(R.layout.header_waist_banner, parent, false)
                WaistBannerHeader(view)
            }
            8 -> {
                val view = inflate.inflate(R.layout.header_normal_banner, parent, false)
                NormalBannerHeader(view)
            }
            6 -> {
                val view = inflate.inflate(R.layout.item_main_commodity, parent, false)
                CommodityOperationHeader(view)
            }
            else -> {
                val view = inflate.inflate(R.layout.header_quick_link, parent, false)
                QuickLinkHeader(view)
            }
        }
    }

    /**
     * 除商品卡片外，其余头部在 StaggeredGridLayout 中占满整行
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The cast needs the RecyclerView to use a StaggeredGridLayoutManager; with any other
        // layout manager it throws a ClassCastException.
        super.onViewAttachedToWindow(holder)
        if (holder !is CommodityOperationHeader) {
            val params = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            params.isFullSpan = true
        }
    }

    /**
     * Clears the list and refreshes the entire data set, so every visible holder is bound again
     * even when only one item changed.
     */
    fun setItems(data: List<MainRecyclerItem>) {
        this.items.clear()
        this.items.addAll(data)
        this.notifyDataSetChanged()
    }

    fun setOnMemberBenefitsRootClickListener(listener: (String) -> Unit) {
        memberBenefitsRootClickListener = listener
    }

    fun setOnCommodityDetailListener(listener: (String) -> Unit) {
        commodityDetailListener = listener
    }

    fun setOnProductClickListener(listener: (String) -> Unit) {
        productClickListener = listener
    }

    fun setOnQuickLinkItemClickListener(listener: (String) -> Unit) {
        quickLinkItemClickListener = listener
    }

    fun setOnCommodityJumpListener(listener: (String) -> Unit) {
        commodityJumpListener = listener
    }

    fun setOnNormalBannerClickListener(listener: ((String) -> Unit)?) {
        normalBannerClickListener = listener
    }

    fun setOnSchoolToolsClickListener(listener: (String) -> Unit) {
        schoolToolsClickListener = listener
    }

    fun setOnStoreOperateItemClickListener(listener: (String) -> Unit) {
        storeOperateItemClickListener = listener
    }

    fun setOnWaistBannerClickListener(listener: (String) -> Unit) {
        waistBannerClickListener = listener
    }

    fun setOnProductJumpClickListener(listener: ((String) -> Unit)?) {
        productJumpClickListener = listener
    }

    fun setOnMemberBenefitsItemClickListener(listener: (String) -> Unit) {
        memberBenefitsItemClickListener = listener
    }

    fun setOnProductImgClickListener(listener: ((String, String, Int) -> Unit)?) {
        productImgClickListener = listener
    }

    fun setOnCommodityActionListener(listener: (Int, String) -> Unit) {
        commodityActionListener = listener
    }

    fun setOnProductBannerClickListener(listener: (String) -> Unit) {
        productBannerClickListener = listener
    }

    fun setOnAllQuickLinkClickListener(listener: () -> Unit) {
        allQuickLinkClickListener = listener
    }

    inner class NormalBannerHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val banner: Banner<NormalBannerResourceCode.NormalBannerInfo> =
            itemView.findViewById(R.id.normal_banner)

        /**
         * The shared adapter gets whatever normalBannerClickListener holds when this holder is
         * built; a listener set later does not reach it unless another holder is created.
         */
        init {
            normalBannerAdapter.setJumpUrlListener(normalBannerClickListener)
            banner.bindLifecycle(lifecycleOwner)
            banner.setOnPullRefreshColorChangeListener(PullRefreshColorListener(this@MainHeaderAdapter))
        }

        fun bindNormalBanner(item: MainRecyclerItem) {
            // The List<NormalBannerInfo> cast is unchecked because of erasure, so any List gets
            // through; elements of the wrong type only fail later, when the banner uses them.
            if (item.data !is List<*>) return
            try {
                (item.data as? List<NormalBannerResourceCode.NormalBannerInfo>)?.let {
                    banner.setAdapter(normalBannerAdapter)
                    banner.setData(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    inner class WaistBannerHeader(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val banner =
            itemView.findViewById<Banner<WaistCincherResourceCode.WaistBanner>>(R.id.waist_banner)

        init {
            // As with the normal banner, the listener is captured when the holder is constructed,
            // not when it is bound.
            waistBannerAdapter.setJumpUrlListener(waistBannerClickListener)
            banner.bindLifecycle(lifecycleOwner)
        }

        fun bindWaistBanner(item: MainRecyclerItem) {
            Log.d("MainRecyclerAdapter", "bindWaistBanner: ")
            if (item.data !is List<*>) return
            try {
                (item.data as? List<*>)?.let {
                    banner.setAdapter(waistBannerAdapter)
                    // Only the first element is used, and it must be a WaistCincherList. An empty
                    // list throws an IndexOutOfBoundsException and a wrong element type throws a
                    // ClassCastException; both are caught and the banner is left unchanged.
                    val waistCincherList = it[0] as WaistCincherResourceCode.WaistCincherList
                    val carousel = waistCincherList.carousel
                    // A null carousel flag, interval or data list skips that setter, so the banner
                    // keeps the value it already had.
                    if (carousel != null) banner.setAutoLoop(carousel)
                    val carouselTime = waistCincherList.carouselTime
                    if (carouselTime != null) banner.setLoopInterval(carouselTime)
                    val data = waistCincherList.data
                    if (data != null) banner.setData(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    inner class ProductBannerHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val productView = itemView.findViewById<MainProductView>(R.id.view_product)
        private val productBanner =
            itemView.findViewById<Banner<BannerResourceCode.BannerInfo>>(R.id.product_bg_banner)
        private var carouselEnabled: Boolean = true
        /**
         * These defaults (looping on, 5000 ms) remain in effect whenever the remote config cannot
         * be read.
         */
        private var carouselInterval: Int = 5000
        private var manualSwipe = false

        init {
            loadCarouselConfig()
            productBannerAdapter.setJumpUrlListener(productBannerClickListener)
            productBanner.bindLifecycle(lifecycleOwner)
            productBanner.setOnBackgroundChangeListener(ProductBackgroundChangeListener(this))
        }

        /**
         * Reads the "banner_brand" config as JSON. If the value is not valid JSON, or a key is
         * missing, or "carouselTime" is not an integer string, the exception is caught. Fields
         * assigned before the failure keep their new values: if "carousel" parses but
         * "carouselTime" fails, looping follows the config while the interval stays at 5000.
         */
        private fun loadCarouselConfig() {
            try {
                val stringValue = AppConfig.getString("banner_brand", "")
                val jsonObject = JSONObject(stringValue)
                carouselEnabled = jsonObject.getBoolean("carousel")
                val carouselTime = jsonObject.getString("carouselTime")
                carouselInterval = carouselTime.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun bindProductBanner(item: MainRecyclerItem) {
            if (item.data !is List<*>) return
            val data = item.data as? List<*>
            // At least four entries are needed because both the banner and the product view take
            // subList(0, 4). With fewer, the method returns before touching either view, so a
            // reused holder keeps showing its earlier content.
            if (data == null || data.size < 4) return
            if (item.data is List<*>) {
                (item.data as List<BannerResourceCode.BannerInfo>?)?.subList(0, 4)
                    ?.let { productBanner.setAdapter(productBannerAdapter); productBanner.setData(it) }
                // Looping and interval are set before start(), so the banner starts with the
                // config loaded in init.
                productBanner.apply {
                    setAutoLoop(carouselEnabled)
                    setLoopInterval(carouselInterval)
                    start()
                }
            }

            productView.apply {
                setProductList((item.data as? List<*>)?.subList(0, 4))
                setScrollToPositionObserver(lifecycleOwner)
                setOnJumpClickListener(productJumpClickListener)
                setOnProductImgClickListener(productImgClickListener)
                // When the product view changes position, the background banner is moved to the
                // same index, which keeps the two views in step.
                setProductPositionChange {
                    manualSwipe = true
                    productBanner.setPosition(it)
                }
                refresh()
            }
        }
    }

    inner class QuickLinkHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val quickLinkView = itemView.findViewById<QuickLinkView>(R.id.ql_header_main)

        /**
         * Unlike the banner holders, this reads the three callbacks at bind time, so listeners set
         * before the next bind take effect.
         */
        fun bindQuickLink(item: MainRecyclerItem) {
            if (item.data !is List<*>) return
            try {
                (item.data as? List<*>)?.let {
                    quickLinkView.setData(it, QuickLinkSource.MAIN)
                    quickLinkView.setOnItemClickListener(quickLinkItemClickListener)
                    quickLinkView.setOnSchoolToolsItemClickListener(schoolToolsClickListener)
                    quickLinkView.setOnAllQuickLinkClickListener(allQuickLinkClickListener)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    inner class MemberBenefitsHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val benefitsView = itemView.findViewById<MemberBenefitsView>(R.id.view_benefits)

        fun bindMemberBenefits(item: MainRecyclerItem) {
            Log.d("MainRecyclerAdapter", "bindMemberBenefits: ")
            if (item.data !is MemberBenefitsResourceCode.MemberBenefitsList) return
            try {
                item.data?.let { benefitsView.setData(it as MemberBenefitsResourceCode.MemberBenefitsList) }
                // The callbacks are wrapped in lambdas that read the fields when a click happens,
                // so a listener set after binding still takes effect.
                benefitsView.setOnBenefitsRootClickListener { memberBenefitsRootClickListener?.invoke(it) }
                benefitsView.setOnItemClickListener { memberBenefitsItemClickListener?.invoke(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class StoreOperateHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val storeView = itemView.findViewById<StoreOperateView>(R.id.view_store)

        fun bindStoreOperate(item: MainRecyclerItem) {
            try {
                (item.data as? StoreOperateResourceCode.StorePromotion)?.let {
                    storeView.setData(it)
                    storeView.setOnStoreOperateItemClick(storeOperateItemClickListener)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class CommodityOperationHeader(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val coverImage: ImageView = itemView.findViewById(R.id.iv_cover)
        private val commodityLayout: ConstraintLayout = itemView.findViewById(R.id.cl_commodity)
        private val commodityImage: ImageView = itemView.findViewById(R.id.iv_commodity)
        private val titleText: TextView = itemView.findViewById(R.id.tv_title)
        private val priceText: TextView = itemView.findViewById(R.id.tv_price)
        private val priceSuffixText: TextView = itemView.findViewById(R.id.tv_price_suffix)
        private val discountText: TextView = itemView.findViewById(R.id.tv_discount)
        private val soldCountText: TextView = itemView.findViewById(R.id.tv_sold_count)
        private val exclusiveText: TextView = itemView.findViewById(R.id.tv_student_exclusive)

        fun bindCommodityOperation(item: MainRecyclerItem) {
            // 类型 6 只展示封面图，其余类型展示商品卡片
            if (item.type == 6) {
                ViewUtils.gone(commodityLayout)
                ViewUtils.visible(coverImage)
                if (item.data !is CommodityInfo) return
                try {
                    (item.data as? CommodityInfo)?.let {
                        // When aspectRatio is a string such as "3:4", width is 3 and height is 4,
                        // so coverRatio is 1.333. With a cardWidth of 487.5 this gives 487 by 650.
                        // A null ratio keeps the current params. A string without ':' makes
                        // indexOf return -1, so substring throws; the catch then skips the image
                        // and click setup.
                        val imageParams = coverImage.layoutParams
                        val aspectRadio = it.aspectRatio
                        if (aspectRadio != null) {
                            val source = aspectRadio.indexOf(":")
                            val aspectWidth = aspectRadio.substring(0, source).toInt()
                            val aspectHeight = aspectRadio.substring(source + 1, aspectRadio.length)
                                .toInt()
                            val coverRatio = aspectHeight / aspectWidth.toFloat()
                            imageParams.width = cardWidth.toInt()
                            imageParams.height = (cardWidth * coverRatio).toInt()
                        }
                        // Setting the params back on the view makes it lay out again with the new
                        // size.
                        coverImage.layoutParams = imageParams
                        val picUrl = it.picUrl
                        if (picUrl != null) {
                            ImageLoader.load(coverImage, picUrl, transformation = i())
                        }
                        // The click goes to the card, and a jump fires only when a url
                        // exists. The click is still tracked, with params only when an index
                        // exists.
                        ViewUtils.setOnClick(itemView) {
                            it.url?.let { commodityJumpListener?.invoke(it) }
                            val params = it.index?.let { index -> ParamsBuilder.build(index, it) }
                            Tracker.click("Page_Home", BlockEnum.ITEMINFO.block, params)
                        }
                        // The exposure key is built with a string template, so a null index
                        // becomes the text "tmindexnull".
                        Tracker.exposure(
                            itemView,
                            BlockEnum.ITEMINFO.block,
                            "tmindex${it.index}",
                            ExposureParams.create(it)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                ViewUtils.visible(commodityLayout)
                ViewUtils.gone(coverImage)
                try {
                    (item.data as? CommodityInfo)?.let {
                        ViewUtils.visible(commodityLayout)
                        ViewUtils.gone(coverImage)
                        // In card mode the image is a square whose side is cardWidth, and it is
                        // loaded at that same size with a placeholder.
                        val imageParams = commodityImage.layoutParams
                        imageParams.apply {
                            width = cardWidth.toInt()
                            height = cardWidth.toInt()
                        }
                        commodityImage.layoutParams = imageParams
                        val picUrl = it.picUrl
                        if (picUrl != null) {
                            ImageLoader.load(
                                imageView = commodityImage,
                                url = picUrl,
                                placeHolder = R.drawable.ic_default_commodity,
                                width = cardWidth.toInt(),
                                height = cardWidth.toInt()
                            )
                        }
                        // Null title, price or sold count clear the text, so a reused holder never
                        // shows the previous item's values.
                        titleText.text = it.itemTitle ?: ""
                        bindPrice(it.reservePrice)

                        // An empty or missing tag hides both the tag and the discount labels.
                        // Otherwise the tag is shown, and the discount only appears when
                        // promotionAmount is non-empty, formatted through the discount_price
                        // string.
                        if (it.itemTag.isNullOrEmpty()) {
                            ViewUtils.gone(discountText)
                            ViewUtils.gone(exclusiveText)
                        } else {
                            ViewUtils.visible(exclusiveText)
                            it.itemTag?.let { exclusiveText.text = it }
                            if (it.promotionAmount.isNullOrEmpty()) ViewUtils.gone(discountText) else ViewUtils.visible(
                                discountText
                            )
                            it.promotionAmount?.let {
                                discountText.text = ResourceUtils.getString(R.string.discount_price, it)
                            }
                        }
                        soldCountText.text = it.soldQuantity ?: ""

                        // Card-mode clicks go to commodityDetailListener with no tracking, whereas
                        // cover-mode clicks go to commodityJumpListener and are tracked.
                        ViewUtils.setOnClick(itemView) {
                            it.url?.let { commodityDetailListener?.invoke(it) }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        /**
         * Splits a price string into an integer part and a decimal suffix. Both texts are cleared
         * first, but the suffix view's visibility only changes inside the branches. For example,
         * "12" sets the price to "12". "12.50" sets the price to "12" and formats "50" through
         * commodity_suffix, unless StringUtils.isZeroDecimal("50") returns true, in which case the
         * method returns with the suffix text empty.
         */
        fun bindPrice(price: String?) {
            priceSuffixText.text = ""
            priceText.text = ""
            if (price.isNullOrBlank()) {
                return
            }
            if (!price.contains('.')) {
                priceText.text = price
                return
            }
            try {
                val splittedPrice = price.split(".")
                // The size can be above two for inputs like "1.2.3". In that case the suffix is
                // hidden and the price text stays empty.
                when (splittedPrice.size) {
                    2 -> {
                        priceText.text = splittedPrice[0]
                        // Returning here leaves the suffix view visible or hidden exactly as the
                        // previous bind left it, with only its text emptied.
                        if (StringUtils.isZeroDecimal(splittedPrice[1])) {
                            return
                        }
                        ViewUtils.visible(priceSuffixText)
                        priceSuffixText.text =
                            ResourceUtils.getString(R.string.commodity_suffix, splittedPrice[1])
                    }
                    1 -> {
                        ViewUtils.gone(priceSuffixText)
                        priceText.text = splittedPrice[0]
                    }
                    else -> {
                        ViewUtils.gone(priceSuffixText)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
