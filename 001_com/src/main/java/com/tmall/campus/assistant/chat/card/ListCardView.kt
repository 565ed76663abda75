/*
 * Shows a list of cards three per page in a ViewPager2, with a row of at most five dots below it.
 * refresh parses a JSON array into ListCardItem objects and passes them to setData, which pages
 * them through the adapter and then resets to page 0. Each page change rebuilds the dots;
 * indicatorWindowStart and lastPosition carry the sliding dot window from one call to the next. A
 * button click logs the click, calls the outer listener through the adapter's forwarding lambdas,
 * and then opens the button's URL through the navigator service.
 */
package com.tmall.campus.assistant.chat.card

import android.content.Context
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
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.assistant.R
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.visible
import kotlin.math.min

/**
 * 列表卡片
 */
class ListCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IAICardView {

    private val viewPager: ViewPager2
    private val llIndicators: LinearLayout

    /**
     * Holds the pages, not the single items, so adapter.itemCount and every dot count are in
     * pages.
     */
    private val adapter: ListCardPagerAdapter

    private var allData: List<ListCardItem> = emptyList()
    private var indicatorWindowStart = 0 // 指示器滑动窗口的起始索引
    private var lastPosition = 0 // 上一次的选中位置，用于判断滑动方向
    /**
     * Called with the item and its slot index within its page (0 to 2), not its index in the whole
     * list.
     */
    private var onMainButtonClickListener: ((ListCardItem, Int) -> Unit)? = null
    private var onSubButtonClickListener: ((ListCardItem, Int) -> Unit)? = null

    // 最多显示的指示器数量
    companion object {
        const val MAX_INDICATOR_COUNT = 5
    }

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.view_card_common_list, this, true)
        viewPager = root.findViewById(R.id.view_pager)
        llIndicators = root.findViewById(R.id.ll_indicators)

        adapter = ListCardPagerAdapter()
        setupViewPager()
    }

    private fun setupViewPager() {
        viewPager.adapter = adapter
        // The adapter forwards to this view's fields, so listeners set later still take effect.
        // bindItemView calls the adapter's own listeners on each button click.
        adapter.setOnMainButtonClickListener { item, index ->
            onMainButtonClickListener?.invoke(item, index)
        }
        adapter.setOnSubButtonClickListener { item, index ->
            onSubButtonClickListener?.invoke(item, index)
        }
        // Each settled page, whether swiped to or set in code, rebuilds the whole dot row.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateIndicators(position)
            }
        })
    }

    /**
     * Rebuilds the dots from scratch on every call, so no dot view is reused between calls; the
     * window state from the last call decides which pages the dots stand for.
     */
    private fun updateIndicators(currentPosition: Int) {
        llIndicators.removeAllViews()

        val totalCount = adapter.itemCount
        if (totalCount <= 1) {
            llIndicators.isVisible = false
            return
        }
        llIndicators.isVisible = true

        // With 3 pages this gives 3 dots; with 8 pages it gives 5.
        val displayCount = min(totalCount, MAX_INDICATOR_COUNT)

        // 判断滑动方向：向右滑动（位置增加）或向左滑动（位置减少）
        val isScrollingRight = currentPosition >= lastPosition
        // Saved before the window math so the next call compares against this page; staying on the
        // same page counts as scrolling right.
        lastPosition = currentPosition

        // 计算滑动窗口的起始位置和当前页在窗口中的相对位置
        var displayStart: Int
        var selectedIndex: Int

        // Here the dot index equals the page index, and the saved window is reset so a later
        // switch to windowing starts from 0.
        if (totalCount <= MAX_INDICATOR_COUNT) {
            // 卡片数量 <= 5，显示全部
            displayStart = 0
            selectedIndex = currentPosition
            indicatorWindowStart = 0
        } else {
            // 卡片数量 > 5，使用滑动窗口
            val relativePos = currentPosition - indicatorWindowStart

            // Trace with 8 pages, window at 0: pages 1 and 2 only move the highlight; page 3 gives
            // relativePos 3 with the window still at 0; page 4 moves the window to 1 with the
            // highlight on dot 3.
            if (isScrollingRight) {
                // 向右滑动：当前页在窗口中的位置向右移动
                // 当当前页移动到窗口第4个位置（索引3）时，窗口随之向右移动
                if (relativePos >= 3) {
                    // 当前页移动到窗口第4个（索引3），向右移动窗口
                    // 但需要确保窗口不超出右边界
                    if (currentPosition >= totalCount - 1) {
                        // 如果已经到达最后一个，固定窗口在右侧
                        displayStart = totalCount - MAX_INDICATOR_COUNT
                        // With 8 pages, reaching page 7 gives start 3 and highlight 4, so the last
                        // dot stands for the last page.
                        indicatorWindowStart = displayStart
                        selectedIndex = currentPosition - displayStart
                    } else {
                        // 窗口向右移动，当前页固定在窗口第4个位置（索引3）
                        displayStart = currentPosition - 3
                        // With 8 pages, page 5 gives start 2, so the dots stand for pages 2 to 6.
                        indicatorWindowStart = displayStart
                        selectedIndex = 3 // 固定在窗口第4个位置（索引3）
                    }
                } else {
                    // 当前页在窗口内移动，窗口保持不变
                    displayStart = indicatorWindowStart
                    // Within this branch relativePos is below 3, so the highlight lands on dots 0
                    // to 2 of the unchanged window.
                    selectedIndex = relativePos
                }
            } else {
                // 向左滑动：当前页在窗口中的位置向左移动
                // 当当前页移动到窗口左侧第2个位置（索引1）时，窗口随之向左移动
                if (relativePos <= 1) {
                    // 当前页移动到窗口左侧第2个（索引1），向左移动窗口
                    if (currentPosition <= 0) {
                        // 如果已经到达第一个，固定窗口在左侧
                        displayStart = 0
                        indicatorWindowStart = 0
                        selectedIndex = 0
                    } else {
                        // 窗口向左移动，当前页固定在窗口左侧第2个位置（索引1）
                        displayStart = currentPosition - 1
                        indicatorWindowStart = displayStart
                        // Keeps one dot to the left of the highlight, so an earlier page stays
                        // visible while the window moves left.
                        selectedIndex = 1 // 固定在窗口左侧第2个位置（索引1）
                    }
                } else {
                    // 当前页在窗口内移动，窗口保持不变
                    displayStart = indicatorWindowStart
                    // relativePos is above 1 here, so the highlight moves inside the same window.
                    selectedIndex = relativePos
                }
            }
        }

        // 获取不同尺寸的指示器
        val indicatorSizeNormal = resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_8) // 普通指示器8x8
        val indicatorSizeStart = resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_5) // 渐隐效果时的指示器5x5
        // Applied on both sides, so neighbouring dots are 6dp apart.
        val margin = resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_3)

        // 显示指示器，使用滑动窗口
        for (i in 0 until displayCount) {
            val indicator = View(context)
            val isSelected = i == selectedIndex

            // 判断是否是渐隐效果（起始和结束位置）
            val isStartFading = (i == 0 && displayStart > 0)
            // With 8 pages and start 1, dot 0 shrinks because page 0 is hidden, and dot 4 shrinks
            // because 1 + 5 < 8 leaves pages after the window.
            val isEndFading = (i == displayCount - 1 && displayStart + displayCount < totalCount)

            // 确定指示器大小：渐隐效果时使用较小尺寸（5x5），否则使用普通尺寸（8x8）
            val indicatorSize = if (isStartFading || isEndFading) indicatorSizeStart else indicatorSizeNormal

            val params = LinearLayout.LayoutParams(indicatorSize, indicatorSize).apply {
                setMargins(margin, 0, margin, 0)
                // Centers the smaller end dots on the same line as the 8dp dots.
                gravity = Gravity.CENTER_VERTICAL
            }
            indicator.layoutParams = params

            if (isSelected) {
                // 选中指示器
                indicator.setBackgroundResource(R.drawable.bg_card_indicator_selected)
            } else {
                // 未选中指示器
                indicator.setBackgroundResource(R.drawable.bg_card_indicator)
            }

            llIndicators.addView(indicator)
        }
    }

    /**
     * The pager ends up with one page for every three items, rounded up.
     */
    fun setData(data: List<ListCardItem>) {
        allData = data
        adapter.setData(data)
        // post 到消息队列后再更新指示器；先回到第 0 页，使指示器与显示的页一致
        post {
            viewPager.setCurrentItem(0, false)
            updateIndicators(0)
        }
    }

    fun setOnMainButtonClickListener(listener: (ListCardItem, Int) -> Unit) {
        onMainButtonClickListener = listener
    }

    fun setOnSubButtonClickListener(listener: (ListCardItem, Int) -> Unit) {
        onSubButtonClickListener = listener
    }

    /**
     * 按每页最多3个卡片分页
     */
    class ListCardPagerAdapter : RecyclerView.Adapter<ListCardPagerAdapter.PageViewHolder>() {

        /**
         * Each page is a subList view over the list given to setData, not a copy.
         */
        private val pages: MutableList<List<ListCardItem>> = mutableListOf()
        private var onMainButtonClickListener: ((ListCardItem, Int) -> Unit)? = null
        private var onSubButtonClickListener: ((ListCardItem, Int) -> Unit)? = null

        fun setData(allData: List<ListCardItem>) {
            pages.clear()
            val pageSize = 3
            // With 7 items, i takes 0, 3 and 6, which gives pages [0,3), [3,6) and [6,7); an empty
            // list gives no pages and itemCount 0.
            for (i in allData.indices step pageSize) {
                val endIndex = min(i + pageSize, allData.size)
                pages.add(allData.subList(i, endIndex))
            }
            // The whole page list is replaced, so every page is rebound.
            notifyDataSetChanged()
        }

        fun setOnMainButtonClickListener(listener: (ListCardItem, Int) -> Unit) {
            onMainButtonClickListener = listener
        }

        fun setOnSubButtonClickListener(listener: (ListCardItem, Int) -> Unit) {
            onSubButtonClickListener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            // ViewPager2 requires its pages to fill it, hence MATCH_PARENT on both axes.
            val root = LinearLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                orientation = LinearLayout.VERTICAL
                id = R.id.ll_container
            }
            return PageViewHolder(root)
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            holder.bind(pages[position])
        }

        override fun getItemCount(): Int = pages.size

        /**
         * Inner, so its item binding can read the adapter's listener fields.
         */
        inner class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * The cast holds because onCreateViewHolder always builds a LinearLayout.
             */
            private val llContainer: LinearLayout = itemView as LinearLayout

            /**
             * Holders are recycled across pages, so the container is emptied and every item view
             * is inflated anew, leaving no stale logo, text or button state.
             */
            fun bind(pageItems: List<ListCardItem>) {
                // 清除旧数据
                llContainer.removeAllViews()

                // 添加新卡片
                pageItems.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(this@PageViewHolder.itemView.context)
                        .inflate(R.layout.view_card_common_list_item, llContainer, false)

                    // 绑定数据
                    bindItemView(itemView, item, index)

                    // Inside this lambda itemView is the newly inflated card, which shadows the
                    // holder's itemView; that is why inflation names this@PageViewHolder.
                    llContainer.addView(itemView)

                    // 添加间隔View（除了最后一个）
                    if (index < pageItems.size - 1) {
                        // Spacers go only between cards, so a page of n cards holds 2n − 1
                        // children.
                        val spaceView = View(itemView.context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                itemView.context.resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_8)
                            )
                        }
                        llContainer.addView(spaceView)
                    }
                }
            }

            /**
             * position is the card's slot on its page, used for exposure logging, click logging
             * and the listener calls.
             */
            private fun bindItemView(itemView: View, item: ListCardItem, position: Int) {
                val logoView: ImageView = itemView.findViewById(R.id.iv_logo)
                val titleView: TextView = itemView.findViewById(R.id.tv_title)
                val subtitleView: TextView = itemView.findViewById(R.id.tv_subtitle)
                val mainButton: TextView = itemView.findViewById(R.id.tv_main)
                val subButton: TextView = itemView.findViewById(R.id.tv_sub)

                // Tags the card with the AI_CARD block, its slot index and the item's fields for
                // exposure logging.
                Logger.bindExposureTag(itemView, BlockEnum.AI_CARD.block, position.toString(), BeanUtils.beanToMap(item))

                // Logo
                item.icon?.takeIf { it.isNotEmpty() }?.let {
                    // A null or empty icon skips loading, so the freshly inflated logo keeps its
                    // layout default.
                    logoView.load(it)
                }

                // 标题和副标题
                titleView.text = item.title
                subtitleView.text = item.subTitle

                // 主按钮
                item.mainButton?.takeIf { !it.text.isNullOrEmpty() }?.let { button ->
                    mainButton.isEnabled = button.enabled == true
                    mainButton.text = button.text
                    val url = button.url
                    // A click first logs, then calls the outer listener, then navigates; the
                    // listener runs even when the URL is null, and a missing navigator service
                    // means no navigation.
                    mainButton.setOnClickListener {
                        Logger.viewClick(
                            "page_ai_chat",
                            BlockEnum.AI_CARD_FIRST_BTN.block,
                            UTDataUtil.getArgsData(position, item)
                        )
                        onMainButtonClickListener?.invoke(item, position)
                        url?.let {
                            DRouter.build(INavigator::class.java).service?.openPage(
                                mainButton.context,
                                it.toUri()
                            )
                        }
                    }
                    // Shown only when the button exists with non-empty text, otherwise gone; a
                    // null enabled value leaves it disabled, because only true enables it.
                    mainButton.visible()
                } ?: mainButton.gone()

                // 副按钮
                item.subButton?.takeIf { !it.text.isNullOrEmpty() }?.let { button ->
                    subButton.text = button.text
                    val url = button.url
                    // Follows the same log, listener, navigate order as the main button, but the
                    // enabled state is never set.
                    subButton.setOnClickListener {
                        Logger.viewClick(
                            "page_ai_chat",
                            BlockEnum.AI_CARD_SECOND_BTN.block,
                            UTDataUtil.getArgsData(position, item)
                        )
                        onSubButtonClickListener?.invoke(item, position)
                        url?.let {
                            DRouter.build(INavigator::class.java).service?.openPage(
                                mainButton.context,
                                it.toUri()
                            )
                        }
                    }
                    // Shown or hidden by the same non-empty-text rule as the main button.
                    subButton.visible()
                } ?: subButton.gone()
            }
        }
    }

    @Keep
    data class ListCardItem(
        val icon: String?,
        val title: String?,
        val subTitle: String?,
        val mainButton: ActionButton?,
        val subButton: ActionButton?
    )

    /**
     * Nested inside ListCardItem's JSON as the mainButton and subButton objects.
     */
    @Keep
    data class ActionButton(val text: String?, val url: String?, val enabled: Boolean?)

    /**
     * Expects a JSON array of card objects; a null string, or a parse that yields null, leaves the
     * current cards unchanged.
     */
    override fun refresh(item: String?) {
        item ?: return
        JSON.parseArray(item, ListCardItem::class.java)?.let {
            setData(it)
        }
    }
}
