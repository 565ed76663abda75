/*
 * Binds a paged list of CommodityInfo into a two-column grid in which each cell is one of three
 * kinds: an operating cover image, an ad slot, or a recommended product card. PagingDataAdapter
 * diffs pages with COMPARATOR, and onBindViewHolder hands each non-null item to
 * ViewHolder.updateCommodity, which picks a binder by data.type. Each binder sets the visibility
 * of all three containers itself, because one layout serves every kind and holders are recycled
 * across kinds. All cells size themselves from itemWidth, which is computed once from the screen
 * width. The two click callbacks are read only when a click happens, so they may be set after
 * binding; a finished ad is handed to PagingManager.remove.
 */
package com.tmall.campus.home.commodity.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdShowType
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.home.R
import com.tmall.campus.home.commodity.bean.CommodityInfo
import com.tmall.campus.home.commodity.manager.PagingManager
import com.tmall.campus.home.main.HomeModuleType
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.extensions.getCorrectDp
import com.tmall.campus.utils.extensions.sp

class CommodityAdapter(val context: Context) :
    PagingDataAdapter<CommodityInfo, CommodityAdapter.ViewHolder>(COMPARATOR) {

    /**
     * Receives data.url when a recommended card with a non-null url is clicked; the callback stays
     * null until setOnItemClickListener is called, and a null callback means the click only logs.
     */
    private var onItemClickListener: ((itemId: String) -> Unit)? = null
    /**
     * Receives data.url when an operating cover with a non-null url is clicked, and is registered
     * through setOnOperationCommodityClick.
     */
    private var onOperatingCommodityItemClick: ((itemId: String) -> Unit)? = null

    private val horizontalMargin = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12)
    private val itemGap = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_11)
    /**
     * Width of one grid column: the screen width minus both side margins and the single gap
     * between the columns, halved. For example, with a 1080 px screen, 36 px margins and a 33 px
     * gap, the result is (1080 - 72 - 33) / 2 = 487.5, and binders truncate it with toInt().
     */
    private val itemWidth = (DeviceUtils.getScreenWidth() - horizontalMargin * 2 - itemGap) / 2

    fun setOnItemClickListener(listener: ((itemId: String) -> Unit)) {
        onItemClickListener = listener
    }

    fun setOnOperationCommodityClick(listener: ((itemId: String) -> Unit)) {
        onOperatingCommodityItemClick = listener
    }

    companion object {
        /**
         * Both checks compare only hashCode, so two items with equal hashes count as the same item
         * with unchanged content, and the paging diff neither animates nor rebinds that row.
         */
        val COMPARATOR = object : DiffUtil.ItemCallback<CommodityInfo>() {
            override fun areItemsTheSame(
                oldItem: CommodityInfo,
                newItem: CommodityInfo
            ): Boolean {
                return oldItem.hashCode() == newItem.hashCode()
            }

            override fun areContentsTheSame(
                oldItem: CommodityInfo,
                newItem: CommodityInfo
            ): Boolean {
                return oldItem.hashCode() == newItem.hashCode()
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val commodityInfo = getItem(position)
        // getItem can return null for a position that has not loaded yet; the holder is then left
        // showing whatever it bound last.
        commodityInfo?.let {
            holder.updateCommodity(commodityInfo, position)
        }
    }

    /**
     * viewType is ignored, so every row inflates item_commodity, and that one layout holds the
     * cover, product and ad containers together.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_commodity,
            parent,
            false
        )
        return ViewHolder(v)
    }

    /**
     * Inner class so that binders can read itemWidth, context and the adapter's click callbacks.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //活动封面
        lateinit var ivCover: ImageView

        //商品列表图片
        lateinit var ivCommodity: ImageView

        //商品名称
        lateinit var tvTitle: TextView

        //商品价格
        lateinit var tvPrice: TextView

        //已售数量
        private lateinit var tvSoldCount: TextView

        //集赞数目
        lateinit var tvFlowerNum: TextView

        //省钱期线模块
        private lateinit var tvDiscountContent: TextView

        //商品容器
        lateinit var clCommodity: ConstraintLayout

        //标签块
        lateinit var clTags: ConstraintLayout

        //广告容器
        private lateinit var clAdContainer: ConstraintLayout

        //增值优惠模块 省钱日限时模块
        lateinit var clDiscountType: ConstraintLayout
        lateinit var tvDiscountPrefix: TextView

        //集赞模块
        lateinit var clPointGift: ConstraintLayout

        //点赞模块点赞数
        private lateinit var tvDesc: TextView

        //点赞模块补贴金额
        lateinit var tvSubsidyDesc: TextView

        /**
         * Each child view is looked up once per holder, so every bind reuses these references; all
         * of the ids must exist in item_commodity.
         */
        init {
            ivCover = itemView.findViewById(R.id.iv_cover)
            ivCommodity = itemView.findViewById(R.id.iv_commodity)
            tvTitle = itemView.findViewById(R.id.tv_title)
            tvPrice = itemView.findViewById(R.id.tv_price)
            tvSoldCount = itemView.findViewById(R.id.tv_sold_count)
            tvFlowerNum = itemView.findViewById(R.id.tv_flower_count)
            tvDiscountContent = itemView.findViewById(R.id.tv_discount_content)
            clCommodity = itemView.findViewById(R.id.cl_commodity)
            clTags = itemView.findViewById(R.id.cl_tags)
            clAdContainer = itemView.findViewById(R.id.cl_ad_container)
            clDiscountType = itemView.findViewById(R.id.cl_discount_type)
            tvDiscountPrefix = itemView.findViewById(R.id.tv_discount_prefix)
            clPointGift = itemView.findViewById(R.id.cl_point_gift)
            tvDesc = itemView.findViewById(R.id.tv_desc)
            tvSubsidyDesc = itemView.findViewById(R.id.tv_subsidy_desc)
        }

        /**
         * Operation and both ad module types have their own binders; any other type, including a
         * null one, is rendered as a recommended product card.
         */
        fun updateCommodity(data: CommodityInfo, position: Int) {
            when (data.type) {
                HomeModuleType.TYPE_COMMODITY_OPERATION.moduleName -> {
                    bindOperatingCommodity(data)
                }

                HomeModuleType.TYPE_RECOMMEND_AD.moduleName,
                HomeModuleType.TYPE_INLIST_AD.moduleName -> {
                    bindAd(data)
                }

                else -> {
                    bindRecommendCommodity(data, position)
                }
            }
        }

        /**
         * Shows only the cover image, sized to the column width and to the item's aspectRatio.
         */
        private fun bindOperatingCommodity(data: CommodityInfo) {
            clCommodity.gone()
            clAdContainer.gone()
            ivCover.visible()
            try {
                val lp = ivCover.layoutParams

                data.aspectRatio?.let {
                    val index = it.indexOf(":")
                    // aspectRatio is parsed as "width:height". For "3:4", width is 3 and ratio is
                    // 4 / 3 ≈ 1.333, so the cover becomes itemWidth by itemWidth * 1.333. A value
                    // with no colon, a non-numeric side or a zero width throws, the catch below
                    // swallows it, and the image load, click listener and exposure tag after that
                    // point are skipped.
                    val width = it.substring(0, index).toInt()
                    val ratio =
                        it.substring(index + 1, it.length).toInt().toFloat() / width
                    lp.width = itemWidth.toInt()
                    lp.height = (itemWidth * ratio).toInt()
                }
                // When aspectRatio is null the layout params are reassigned unchanged, so the
                // cover keeps the size from its previous bind.
                ivCover.layoutParams = lp

                data.picUrl?.apply {
                    ivCover.load(this, transformation = CenterCrop())
                }

                // The listener is set on itemView. The click log is sent even when
                // url is null, while the callback only runs when url is present.
                itemView.setOnThrottleClickListener {
                    data.url?.let {
                        onOperatingCommodityItemClick?.invoke(it)
                    }
                    Logger.viewClick(
                        pageName = "Page_Home",
                        viewName = BlockEnum.ITEMINFO.block,
                        data.index?.let { UTDataUtil.getArgsData(it, data) })
                }

                // The exposure key for this kind of cell is built from data.index, not from the
                // adapter position, so a null index gives the key "tmindexnull".
                Logger.bindExposureTag(
                    itemView,
                    BlockEnum.ITEMINFO.block,
                    "tmindex${data.index}",
                    BeanUtils.beanToMap(data)
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Shows only the product card: a square image, the title, a styled price, optional
         * counters and at most one benefit tag. The click handler and the exposure tag both
         * capture the position from bind time.
         */
        private fun bindRecommendCommodity(data: CommodityInfo, position: Int) {
            clCommodity.visible()
            ivCover.gone()
            clAdContainer.gone()

            // 设置布局
            val lp = ivCommodity.layoutParams
            // The image is forced to a square with the column width as its side, and the same size
            // is passed to the loader.
            lp.width = itemWidth.toInt()
            lp.height = itemWidth.toInt()
            ivCommodity.layoutParams = lp

            // 商品图片
            data.picUrl?.apply {
                ivCommodity.load(
                    this,
                    R.drawable.ic_default_commodity,
                    itemWidth.toInt(),
                    itemWidth.toInt()
                )
            }

            // 商品标题
            tvTitle.text = data.itemTitle

            // 商品价格
            splitPrice(data)

            // 已售数目
            if (data.soldQuantity.isNullOrBlank()) {
                // Both counters are hidden when their value is null or blank, so a recycled holder
                // never shows the text from an earlier item.
                tvSoldCount.gone()
            } else {
                tvSoldCount.visible()
                tvSoldCount.text = data.soldQuantity
            }

            // 集赞数
            if (data.pointGiftQuantity.isNullOrBlank()) {
                tvFlowerNum.gone()
            } else {
                tvFlowerNum.visible()
                tvFlowerNum.text =
                    Resource.getString(
                        R.string.flower_count,
                        data.pointGiftQuantity
                    )
            }

            // 标签信息
            if (data.benefitPoints.isNullOrEmpty() ||
                data.benefitPoints?.firstOrNull()?.subsidyDesc.isNullOrBlank()
            ) {
                // Only the first benefit point is ever shown; the tag block is hidden when the
                // list is empty or when the first entry's subsidyDesc is blank.
                clTags.gone()
            } else {
                clTags.visible()
                // The first entry's type picks the style. EDUCATION_DISCOUNT and any other
                // non-null type fill the discount block with their own backgrounds and colour,
                // POINT_GIFT fills the point-gift block, and each of these paths hides the other
                // block.
                data.benefitPoints?.firstOrNull()?.apply {
                    when (type) {
                        "EDUCATION_DISCOUNT" -> {
                            // 增值优惠
                            clPointGift.gone()
                            clDiscountType.visible()

                            tvDiscountPrefix.background = Resource.getDrawable(
                                com.tmall.campus.ui.R.drawable.bg_education_discount_prefix
                            )
                            tvDiscountContent.background = Resource.getDrawable(
                                com.tmall.campus.ui.R.drawable.bg_education_discount
                            )
                            tvDiscountContent.setTextColor(
                                Resource.getColor(com.tmall.campus.ui.R.color.cb_education_discount)
                            )
                            tvDiscountPrefix.text = this.desc
                            tvDiscountContent.text = this.subsidyDesc
                        }

                        "POINT_GIFT" -> {
                            // 集赞
                            if (desc.isNullOrBlank() || subsidyDesc.isNullOrBlank()) {
                                // subsidyDesc was already checked as non-blank above, so here a
                                // blank desc alone hides the whole tag block again.
                                clTags.gone()
                            } else {
                                clTags.visible()
                            }
                            clPointGift.visible()
                            clDiscountType.gone()

                            tvDesc.text = this.desc
                            tvSubsidyDesc.text = this.subsidyDesc
                        }

                        // With a null type neither sub-block is touched, so both keep the
                        // visibility and text they had from this holder's previous bind.
                        null -> {}

                        else -> {
                            // 学生专享
                            clPointGift.gone()
                            clDiscountType.visible()

                            tvDiscountPrefix.background = Resource.getDrawable(
                                com.tmall.campus.ui.R.drawable.bg_student_exclusive_prefix
                            )
                            tvDiscountContent.background = Resource.getDrawable(
                                com.tmall.campus.ui.R.drawable.bg_student_exclusive
                            )
                            tvDiscountContent.setTextColor(
                                Resource.getColor(com.tmall.campus.ui.R.color.color_FF485E)
                            )
                            tvDiscountPrefix.text = this.desc
                            tvDiscountContent.text = this.subsidyDesc
                        }
                    }
                }
            }

            // The callback and the click log both run only when url is non-null; a click on a card
            // without a url does nothing.
            itemView.setOnThrottleClickListener {
                data.url?.let {
                    onItemClickListener?.invoke(it)
                    Logger.viewClick(
                        pageName = "Page_Home",
                        viewName = BlockEnum.ITEMFLOW.block,
                        UTDataUtil.getArgsData(position, data)
                    )
                }
            }

            Logger.bindExposureTag(
                itemView,
                BlockEnum.ITEMFLOW.block,
                "tmindex$position",
                BeanUtils.beanToMap(data)
            )
        }

        /**
         * Hides the cover and product containers, sizes the ad container from the ad's show type,
         * and lets CampusAd render into it.
         */
        private fun bindAd(commodityInfo: CommodityInfo) {
            // Without an adId all three containers are hidden and this returns.
            ivCover.gone()
            clCommodity.gone()
            if (commodityInfo.adId.isNullOrBlank()) {
                clAdContainer.gone()
                return
            }
            clAdContainer.visible()

            commodityInfo.adId?.let {
                initAdLayoutParams(clAdContainer, CampusAd.getAdShowType(it))
            }

            commodityInfo.adId?.let {
                // The completion lambda calls handleCloseStatus only when isClosed is true, but it
                // passes the item to PagingManager.remove in every case.
                CampusAd.show(
                    context,
                    clAdContainer,
                    it,
                    commodityInfo.location, takuAdData = commodityInfo.takuData
                ) { isClosed ->
                    if (isClosed) {
                        ProgramConfigUtils.handleCloseStatus(
                            AdConfigNode.INDEX_ITEM.programNode,
                            commodityInfo.location
                        )
                    }
                    PagingManager.remove(commodityInfo)
                }
            }
        }

        /**
         * Sets the ad container to the column width and derives its height from the show type.
         */
        private fun initAdLayoutParams(
            adContainer: ConstraintLayout,
            showType: AdShowType
        ) {
            val lp = adContainer.layoutParams
            lp.width = itemWidth.toInt()

            // The when is an expression, so it must cover every AdShowType; adding an enum value
            // stops this from compiling until a height is given. For OPERATE with itemWidth 487.5,
            // the height is 487.5 * 25 / 17 ≈ 716.9, which is stored as 716. For PROGRAM the
            // height is itemWidth scaled by the ratio of the dp_351 and dp_170 dimensions.
            val height = when (showType) {
                AdShowType.OPERATE -> itemWidth * 25 / 17
                AdShowType.PROGRAM -> itemWidth * Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_351) / Resource.getDimens(
                    com.tmall.campus.ui.R.dimen.dp_170
                )
            }
            lp.height = height.toInt()
            adContainer.layoutParams = lp
        }

        /**
         * Renders reservePrice so that the part before the first dot is large and the part after
         * it is small, capping the view width by whether the sold count is shown.
         */
        private fun splitPrice(data: CommodityInfo) {
            // Blank prices are shown as they are, without styling.
            if (data.reservePrice.isNullOrBlank()) {
                tvPrice.text = data.reservePrice
                return
            }
            try {
                // 改变价格样式
                if (!data.soldQuantity.isNullOrBlank()) {
                    // The price view gets less room when the sold-count label shares its row. The
                    // width cap is set before the span work, so it stays in place even if that
                    // work throws.
                    tvPrice.maxWidth = getCorrectDp(89).toInt()
                } else {
                    tvPrice.maxWidth = getCorrectDp(145).toInt()
                }

                // Finds the first dot: the pos == -1 check makes later dots leave pos alone, and
                // return@forEachIndexed only skips to the next character.
                var pos = -1
                data.reservePrice!!.forEachIndexed { index, c ->
                    if (c == '.' && pos == -1) {
                        pos = index
                        return@forEachIndexed
                    }
                }
                val spanPrice = SpannableString(data.reservePrice!!)
                //设置字体大小
                val smallSp = 10.sp
                val largeSp = 16.sp
                Log.d("CommodityAdapter", "splitPrice: $pos")
                // For "12.90", pos is 2, so "12" is set at 16.sp, "90" (indices 3 to 5) at 10.sp,
                // and the dot keeps the TextView's own size. With no dot, as in "15", the whole
                // string is 16.sp.
                if (pos != -1) {
                    spanPrice.setSpan(
                        AbsoluteSizeSpan(largeSp.toInt()),
                        0,
                        pos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spanPrice.setSpan(
                        AbsoluteSizeSpan(smallSp.toInt()),
                        pos + 1,
                        data.reservePrice!!.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    spanPrice.setSpan(
                        AbsoluteSizeSpan(largeSp.toInt()),
                        0,
                        data.reservePrice!!.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                // Any exception in the styling is swallowed, and the TextView then keeps the text
                // from its previous bind.
                tvPrice.text = spanPrice
            } catch (_: Exception) {
            }
        }
    }
}
