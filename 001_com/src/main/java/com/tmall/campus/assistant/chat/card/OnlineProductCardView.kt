/*
 * Renders a list of online products as a paged card with three products per page and a row of
 * page-indicator dots. A JSON string comes in through refresh and is parsed into
 * OnlineProductCardItem objects. setData passes them to the adapter, which splits them into pages,
 * then posts a reset to page 0 and rebuilds the dots. Each page change calls updateIndicators,
 * which uses the shared indicatorWindowStart and lastPosition to show at most five dots as a
 * sliding window. Each page holder inflates one card layout per product and fills in the image,
 * price, sales, action button and one benefit tag.
 */
package com.tmall.campus.assistant.chat.card

import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.assistant.R
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.extensions.sp

/**
 * Card view built around a ViewPager2 and a dot row. Its state between calls is the window start
 * and the last selected page.
 */
class OnlineProductCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IAICardView {

    /**
     * Holds the grouped pages and is the source of the total page count when the dots are drawn.
     */
    private val adapter = OnlineProductPagerAdapter()
    private val viewPager: ViewPager2
    /**
     * Container for the dot views. Its children are removed and rebuilt on every indicator update.
     */
    private val llIndicators: LinearLayout
    // 指示器窗口起始位置（滑动窗口效果）
    private var indicatorWindowStart = 0
    // 上一次的位置（用于判断滑动方向）
    private var lastPosition = 0

    init {

        // Because attachToRoot is true, the layout's views become children of this FrameLayout and
        // the call returns this view.
        val view = LayoutInflater.from(context).inflate(R.layout.view_card_common_list, this, true)
        viewPager = view.findViewById<ViewPager2>(R.id.view_pager)
        llIndicators = view.findViewById<LinearLayout>(R.id.ll_indicators)
        // Must run after both views are found, because the page callback updates llIndicators.
        setupViewPager()
    }

    private fun setupViewPager() {
        viewPager.adapter = adapter

        // Every settled page selection rebuilds the dots, so the window state advances one
        // selection at a time.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateIndicators(position)
            }
        })
    }

    /**
     * 更新指示器（滑动窗口效果）
     *
     * 规则：
     * 1. 如果轮播项总数 <= 5，显示所有指示器
     * 2. 如果轮播项总数 > 5，只显示5个：
     *    - 向右滑动到窗口倒数第二位或最后一位时，窗口跟随移动，选中项在倒数第二位（最后一页除外）
     *    - 向左滑动到窗口第一位或第二位时，窗口跟随移动，选中项在第二位（第一页除外）
     * 3. 窗口两端之外还有项时，两端的点比其他点小一号
     */
    private fun updateIndicators(position: Int) {
        // Old dots are cleared first so repeated calls never stack extra dots.
        llIndicators.removeAllViews()
        val total = adapter.itemCount

        // With zero or one page the row is hidden, and no dot views are added.
        if (total <= 1) {
            // 只有一项，不显示指示器
            llIndicators.visibility = View.GONE
            return
        } else {
            llIndicators.visibility = View.VISIBLE
        }

        // The anchor indexes 3 and 1 below assume a window of MAX_INDICATOR_COUNT = 5 dots.
        val visibleCount = if (total <= MAX_INDICATOR_COUNT) total else MAX_INDICATOR_COUNT

        // 判断滑动方向
        val isScrollingForward = position >= lastPosition
        // The direction is decided against the previous call only. A jump of several pages is
        // still treated as one move in that direction.
        lastPosition = position

        // 窗口起始位置和选中项在窗口中的索引
        val windowStart: Int
        // Index of the highlighted dot within the visible window, from 0 to visibleCount - 1.
        val selectedIndex: Int

        // 计算窗口起始位置
        if (total <= MAX_INDICATOR_COUNT) {
            // 总数不超过5个，窗口从0开始
            indicatorWindowStart = 0
            windowStart = 0
            // With five or fewer pages each page has its own dot, so the page index is also the
            // dot index.
            selectedIndex = position
        } else {
            // 总数超过5个，使用滑动窗口效果
            // 窗口大小固定为5，选中项在窗口中的位置根据情况而定

            // 计算选中项在当前窗口中的位置
            val positionInWindow = position - indicatorWindowStart

            // Worked example with total = 8 and moving forward from 0. At positions 0 to 2 the
            // window stays at 0. At position 3 the dot index becomes 3, which is not the last
            // page, so the start stays 0. At position 4 the start becomes 1 and the dot index
            // stays 3.
            if (isScrollingForward) {
                // 向右滑动
                if (positionInWindow >= 3) {
                    // 选中项进入了倒数第二位或最后一位，需要滑动窗口
                    if (position >= total - 1) {
                        // 最后一页，窗口对齐到右边
                        indicatorWindowStart = total - visibleCount
                        // Continuing the example, position 7 gives a start of 8 - 5 = 3 and a dot
                        // index of 4, so the last dot is lit.
                        selectedIndex = position - indicatorWindowStart
                    } else {
                        // 普通滑动，选中项固定在倒数第二位（索引3）
                        indicatorWindowStart = position - 3
                        // Pinning the selection at index 3 leaves one dot to its right, which
                        // hints that more pages follow.
                        selectedIndex = 3
                    }
                } else {
                    // 选中项在窗口内，保持当前窗口
                    selectedIndex = positionInWindow
                }
            } else {
                // 向左滑动
                if (positionInWindow <= 1) {
                    // 选中项进入了第一位或第二位，需要滑动窗口
                    if (position <= 0) {
                        // 第一页，窗口对齐到左边
                        indicatorWindowStart = 0
                        // Going back to page 0 always resets the window to the left edge with the
                        // first dot lit.
                        selectedIndex = 0
                    } else {
                        // 普通滑动，选中项固定在第二位（索引1）
                        indicatorWindowStart = position - 1
                        // Backward example from start 3: position 5 keeps the window, with dot
                        // index 2. Position 4 gives index 1, so the start becomes 3. Position 3
                        // gives start 2 and index 1.
                        selectedIndex = 1
                    }
                } else {
                    // 选中项在窗口内，保持当前窗口
                    selectedIndex = positionInWindow
                }
            }
            // The local copy is what the dot loop reads, and it matches the stored start in both
            // branches.
            windowStart = indicatorWindowStart
        }

        // Unselected full dots use 8 and edge dots use 5. Each dot gets 3 on both sides as
        // horizontal spacing.
        val dp8 = resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_8)
        val dp5 = resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_5)
        val dp3 = resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_3)

        for (i in 0 until visibleCount) {
            val dot = View(context)
            // Exactly one dot is lit per call, because selectedIndex always falls between 0 and
            // visibleCount - 1.
            val isSelected = i == selectedIndex

            // 窗口两端之外还有项时，两端的点缩小显示
            val isEdge = (i == 0 && windowStart > 0) ||
                    (i == visibleCount - 1 && windowStart + visibleCount < total)
            // With total 8 and start 0, only the last dot shrinks, because 0 + 5 < 8. With start
            // 3, only the first dot shrinks, because 3 + 5 = 8 is not below the total.
            val size = if (isEdge) dp5 else dp8

            val lp = LinearLayout.LayoutParams(size, size)
            lp.setMargins(dp3, 0, dp3, 0)
            // Keeps the smaller edge dots centred on the same line as the full-size dots.
            lp.gravity = Gravity.CENTER_VERTICAL
            dot.layoutParams = lp

            // Selected and unselected dots differ only by background drawable. Their size comes
            // from the edge rule alone.
            if (isSelected) {
                dot.setBackgroundResource(R.drawable.bg_card_indicator_selected)
            } else {
                dot.setBackgroundResource(R.drawable.bg_card_indicator)
            }
            llIndicators.addView(dot)
        }
    }

    // 设置数据
    // data: 卡片项目列表（每3个为一组）
    fun setData(data: List<OnlineProductCardItem>) {
        // The adapter notifies the pager at once. The reset to page 0 below runs on a later
        // main-thread pass.
        adapter.setData(data)
        // This is posted so the dots are rebuilt after the adapter change is applied. The pager is
        // moved back to page 0 first, so the dots and the displayed page agree.
        post {
            // Passing false switches pages without a scroll animation, so the pager does not pass
            // through intermediate pages.
            viewPager.setCurrentItem(0, false)
            // Calling this directly rebuilds the dots for the new data even if the pager does not
            // report a page change.
            updateIndicators(0)
        }
    }

    /**
     * Expects a JSON array of product objects. A null string or a null parse result leaves the
     * current content unchanged.
     */
    override fun refresh(item: String?) {
        item ?: return
        // fastjson maps JSON keys onto the constructor properties of OnlineProductCardItem.
        val data = JSON.parseArray(item, OnlineProductCardItem::class.java) ?: return
        setData(data)
    }

    companion object {
        // 指示器最大显示数量
        const val MAX_INDICATOR_COUNT = 5
    }

    /**
     * Adapter where each pager page is a vertical list of up to three product cards.
     */
    class OnlineProductPagerAdapter :
        RecyclerView.Adapter<OnlineProductPagerAdapter.PageViewHolder>() {

        /**
         * Each entry is one page's items, in the order they were received.
         */
        private val pages = mutableListOf<List<OnlineProductCardItem>>()

        fun setData(allData: List<OnlineProductCardItem>) {
            // Replacing the data always starts from an empty page list, so earlier pages never
            // remain.
            pages.clear()
            // 每3个数据为一页
            val itemsPerPage = 3

            // Example with 7 items: i takes the values 0, 3 and 6, giving pages of 3, 3 and 1
            // item. An empty list gives no pages.
            for (i in 0 until allData.size step itemsPerPage) {
                val endIndex = minOf(i + itemsPerPage, allData.size)
                val pageData = allData.subList(i, endIndex)
                pages.add(pageData)
            }

            // Every page is rebound, because the whole grouping may have changed.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            // 直接创建一个LinearLayout作为容器，不使用XML布局
            val container = LinearLayout(parent.context).apply {
                // ViewPager2 requires each page to fill the pager, so both dimensions are
                // MATCH_PARENT.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                orientation = LinearLayout.VERTICAL
            }
            // The container starts empty. Cards are added to it later in bind.
            return PageViewHolder(container)
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            holder.bind(pages[position])
        }

        /**
         * Page count, not product count. The indicator logic reads this value as its total.
         */
        override fun getItemCount(): Int = pages.size

        inner class PageViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            /**
             * The cast holds because onCreateViewHolder only ever builds a LinearLayout.
             */
            private val llContainer: LinearLayout = itemView as LinearLayout

            fun bind(pageItems: List<OnlineProductCardItem>) {
                // Holders are reused across pages, so the previous page's cards are removed before
                // new ones are added.
                llContainer.removeAllViews()

                // 为每个卡片项目创建一个独立的布局
                pageItems.forEachIndexed { index, item ->
                    val cardView = LayoutInflater.from(itemView.context)
                        .inflate(
                            R.layout.view_card_online_product,
                            llContainer,
                            false
                        )

                    // 绑定卡片数据
                    bindItemView(cardView, item)

                    llContainer.addView(cardView)

                    // Spacers go only between cards. Three cards get two 8-pixel spacers, and one
                    // card gets none.
                    if (index < pageItems.size - 1) {
                        val divider = View(cardView.context)
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, cardView.context.resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_8)
                        )
                        divider.layoutParams = params
                        llContainer.addView(divider)
                    }
                }
            }

            /**
             * Each card is freshly inflated for every bind, so visibility starts from the layout
             * defaults. That is why some branches only hide views and never show them.
             */
            fun bindItemView(itemView: View, item: OnlineProductCardItem) {
                // 获取所有视图
                val ivProductImage = itemView.findViewById<ImageView>(R.id.iv_product_image)
                val tvProductTitle = itemView.findViewById<TextView>(R.id.tv_product_title)
                val tvPrice = itemView.findViewById<TextView>(R.id.tv_price)
                val tvSoldCount = itemView.findViewById<TextView>(R.id.tv_sold_count)
                val tvBuyButton = itemView.findViewById<TextView>(R.id.tv_buy_button)
                val clTags = itemView.findViewById<ConstraintLayout>(R.id.cl_tags)
                val clPointGift = itemView.findViewById<ConstraintLayout>(R.id.cl_point_gift)
                val tvPrefix = itemView.findViewById<TextView>(R.id.tv_discount_prefix)
                val subsidyDesc = itemView.findViewById<TextView>(R.id.tv_subsidy_desc)
                val tvDiscountContent = itemView.findViewById<TextView>(R.id.tv_discount_content)
                val clDiscount = itemView.findViewById<ConstraintLayout>(R.id.cl_discount_type)
                val tvDesc = itemView.findViewById<TextView>(R.id.tv_desc)

                // 加载图片
                if (item.picUrl.isNullOrEmpty().not()) {
                    // Without a URL no load is started, and the image view keeps its layout
                    // default.
                    ivProductImage.load(item.picUrl)
                }

                // 设置标题
                tvProductTitle.text = item.itemTitle
                if (item.reservePrice.isNullOrEmpty().not()) {
                    // The null-or-empty check above guarantees a value here.
                    tvPrice.text = handlePrice(item.reservePrice!!)
                } else {
                    tvPrice.gone()
                    // The currency symbol is hidden together with the price, so a symbol never
                    // appears without an amount.
                    itemView.findViewById<View>(R.id.tv_price_symbol).gone()
                }

                // 设置销量
                if (item.soldQuantity.isNullOrEmpty().not()) {
                    tvSoldCount.text = item.soldQuantity
                    tvSoldCount.visible()
                } else {
                    tvSoldCount.gone()
                }

                // 设置按钮
                if (item.mainButton != null && item.mainButton.text.isNullOrEmpty().not()) {
                    // A main button with text takes priority over the item's own link.
                    tvBuyButton.text = item.mainButton.text
                    tvBuyButton.setOnClickListener {
                        // When the button has text but no URL, the tap does nothing.
                        if (item.mainButton.url.isNullOrEmpty().not()) {
                            navigator?.openPage(tvBuyButton.context, Uri.parse(item.mainButton.url))
                        }
                    }
                    tvBuyButton.visible()
                } else if (item.url.isNullOrEmpty().not()) {
                    tvBuyButton.setOnClickListener {
                        // Used only when there is no main button with text. The button then opens
                        // the item's link.
                        navigator?.openPage(tvBuyButton.context, Uri.parse(item.url))
                    }
                    tvBuyButton.visible()
                } else {
                    // With neither a labelled main button nor an item link, no action control is
                    // shown.
                    tvBuyButton.gone()
                }

                // 设置标签
                if (item.benefitPoints.isNullOrEmpty() || item.benefitPoints?.firstOrNull()?.subsidyDesc.isNullOrBlank() == true) {
                    // 隐藏标签
                    clTags.gone()
                } else {
                    // Only the first benefit point is ever shown. Any further entries are ignored.
                    clTags.visible()

                    // If the first element is null, this returns from bindItemView itself, ending
                    // the card's binding at this point.
                    val benefit = item.benefitPoints.firstOrNull() ?: return
                    // 根据benefitType显示不同的标签
                    when (benefit.type) {
                        // With no type, the tag container stays visible but its styles and text
                        // are left as inflated.
                        null -> {
                            // 没有类型时不设置标签样式
                        }
                        "POINT_GIFT" -> {
                            // 积分赠送标签
                            if (benefit.desc.isNullOrBlank() || benefit.subsidyDesc.isNullOrBlank()) {
                                // Point-gift tags need both texts. If either is blank, the
                                // container is hidden, but the texts below are still set.
                                clTags.gone()
                            } else {
                                clTags.visible()
                            }
                            clPointGift.visible()
                            clDiscount.gone()
                            tvDesc.text = benefit.desc
                            subsidyDesc.text = benefit.subsidyDesc
                        }
                        "EDUCATION_DISCOUNT" -> {
                            // 教育优惠
                            clPointGift.gone()
                            clDiscount.visible()
                            // The education and student branches differ only in their prefix
                            // background, content background and text colour.
                            tvPrefix.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_education_discount_prefix)
                            tvDiscountContent.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_education_discount)
                            tvDiscountContent.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.cb_education_discount))
                            tvPrefix.text = benefit.desc
                            tvDiscountContent.text = benefit.subsidyDesc
                        }
                        "STUDENT_EXCLUSIVE" -> {
                            // 学生专享标签
                            clPointGift.gone()
                            clDiscount.visible()
                            tvPrefix.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_student_exclusive_prefix)
                            tvDiscountContent.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_student_exclusive)
                            tvDiscountContent.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_FF485E))
                            tvPrefix.text = benefit.desc
                            tvDiscountContent.text = benefit.subsidyDesc
                        }
                        else -> {
                            // 其他类型按学生专享样式显示
                            clPointGift.gone()
                            // Unknown types reuse the student-exclusive colours, so any new type
                            // from the server still renders.
                            clDiscount.visible()
                            tvPrefix.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_student_exclusive_prefix)
                            tvDiscountContent.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_student_exclusive)
                            tvDiscountContent.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_FF485E))
                            tvPrefix.text = benefit.desc
                            tvDiscountContent.text = benefit.subsidyDesc
                        }
                    }
                }
            }

            /**
             * 根据第一个小数点设置字号：小数点前为16号，小数点后为10号
             */
            fun handlePrice(price: String):SpannableString {
                // 找到小数点的位置
                val dotIndex = price.indexOfFirst { it == '.' }
                // Example with "12.50": the dot is at index 2, so "12" is drawn at 16sp and "50"
                // at 10sp. The dot character itself gets no span and keeps the TextView's own
                // size.
                val str = SpannableString(price)
                // Both values come from the sp extension, are converted to Int, and are passed to
                // AbsoluteSizeSpan as pixel sizes.
                val sp10 = 10.sp
                val sp16 = 16.sp
                // Only the first '.' splits the sizes. Any later dots fall inside the 10sp part.
                if (dotIndex != -1) {
                    // 设置小数点前的部分为16号
                    str.setSpan(
                        AbsoluteSizeSpan(sp16.toInt()),
                        0, dotIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // 设置小数点后的部分为10号
                    str.setSpan(
                        AbsoluteSizeSpan(sp10.toInt()),
                        dotIndex + 1, price.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    // 如果没有小数点，设置整个部分为16号
                    str.setSpan(
                        AbsoluteSizeSpan(sp16.toInt()),
                        0, price.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                return str
            }
            /**
             * Looked up through DRouter on first use, once per holder. If no service is found it
             * stays null, and taps do nothing.
             */
            private val navigator: INavigator? by lazy {
                DRouter.build(INavigator::class.java).getService()
            }
        }
    }

    /**
     * 数据类
     */
    @Keep
    data class OnlineProductCardItem(
        // 卡片图片
        val picUrl: String?,

        // 卡片内容
        val itemTitle: String?,

        // 销量
        val soldQuantity: String?,

        // 价格
        val reservePrice: String?,

        // 标签
        val itemTag: String?,

        // 链接
        val url: String?,

        // 促销金额
        val promotionAmount: String?,

        // 补贴金额
        val subsidy: String?,

        // 优惠券金额
        val couponAmount: String?,

        // 积分赠送数量
        val pointGiftQuantity: String?,

        val type: String?,

        val desc: String?,

        val subsidyDesc: String?,

        val benefitPoints: List<BenefitPoint>?,

        val mainButton: ListCardView.ActionButton?,
    )

    /**
     * Only the first entry of benefitPoints is read. Its type selects the tag style, and desc and
     * subsidyDesc fill the tag texts.
     */
    @Keep
    data class BenefitPoint(

        val type: String?,

        val desc: String?,

        val subsidyDesc: String?
    )
}
