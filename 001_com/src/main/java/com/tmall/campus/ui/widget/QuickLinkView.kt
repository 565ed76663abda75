/*
 * Builds a horizontally scrolling grid of quick-link entries for the home page (MAIN) or the
 * profile page (PROFILE), set out as one or two rows inside a HorizontalScrollView, with a
 * MemberBenefitsScrollBar underneath when the rows are longer than the visible slots.
 * setQuickLinkList drives everything: it stores a reordered copy of the data in functions,
 * initView rebuilds the children, and the row builders inflate one item per entry through
 * addItemView. The shared state is functions, which every layout rule reads, and itemWidth, which
 * setItemLayoutParams writes while items are added and the build methods then multiply by the row
 * length to get the scroll range. Item clicks send an analytics event, then go to at most one of
 * the three callback properties, chosen by title or jump URL.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.QuickLinkSource
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.QuickLinkResourceCode.QuickLinkInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.DeviceUtils

/**
 * 九宫格, 用HorizontalScrollView嵌套自定义ItemView
 */
class QuickLinkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Entries in display order as returned by transformList. They are rebuilt on each
     * setQuickLinkList call and read by the row builders, margin rules and width rules, so this
     * list must be filled before initView runs.
     */
    private val functions: MutableList<QuickLinkInfo> by lazy { mutableListOf() }

    /**
     * Created anew in initView, and the build methods add their rows to it, so nothing may use it
     * before initView.
     */
    private lateinit var horizontalScrollView: HorizontalScrollView

    /**
     * Assigned from the constructor's init block, so it is ready before any item is inflated.
     */
    private lateinit var inflater: LayoutInflater

    /**
     * Recreated in initView and added as a child only when updateScrollBar finds the rows longer
     * than the visible slots.
     */
    private lateinit var scrollBar: MemberBenefitsScrollBar

    /**
     * Receives the item's jumpUrl when the item is neither the school-tools entry nor the
     * all-links entry.
     */
    var onItemClickListener: ((url: String) -> Unit)? = null

    /**
     * Receives the title of the item whose title equals the school_tools string resource.
     */
    var onSchoolToolsItemClickListener: ((name: String) -> Unit)? = null

    /**
     * Invoked for the item whose title equals the quick_link_all string resource.
     */
    var onAllQuickLinkClickListener: (() -> Unit)? = null

    /**
     * Pixel sizes are read once at construction and truncated to Int. They give the row spacing,
     * the scroll bar margins and the side padding subtracted from the screen width in
     * setItemLayoutParams.
     */
    private val margin16 = Resource.getDimens(R.dimen.dp_16).toInt()

    private val margin8 = Resource.getDimens(R.dimen.dp_8).toInt()

    private val margin12 = Resource.getDimens(R.dimen.dp_12).toInt()

    private val dp30 = Resource.getDimens(R.dimen.dp_30).toInt()

    // Item宽度, 用于计算滚动条的滚动范围
    private var itemWidth: Int? = null

    /**
     * Used only in home-page click events. The click handler reads it at click time, so assigning
     * it after the views are built still reaches the existing items.
     */
    private var campusId: String? = null

    private var campusName: String? = null

    init {
        init(context)
    }

    fun init(context: Context) {
        this.inflater = LayoutInflater.from(context)
    }

    /**
     * 设置数据
     */
    fun setQuickLinkList(
        list: List<QuickLinkInfo>?,
        source: QuickLinkSource,
        campusId: String?,
        campusName: String?
    ) {
        // Clearing first means a null or empty list leaves no stale entries behind while the view
        // is hidden.
        functions.clear()
        if (list.isNullOrEmpty()) {
            this.gone()
            return
        }
        // initView reads functions, so the reordered list must be in place before it runs.
        functions.addAll(transformList(source, list))
        initView(source)
        this.visible()
        this.campusId = campusId
        this.campusName = campusName
    }

    /**
     * 处理Item显示顺序
     * 主页数量超过MAIN_TWO_LINE_START_COUNT时, 把之后的Item填到第1行和第2行的
     * 第MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT个坑位之后, 出错时保持原顺序
     */
    fun transformList(
        source: QuickLinkSource,
        list: List<QuickLinkInfo>
    ): List<QuickLinkInfo> {
        // Working copy: the reorder writes into positions of this list while it still reads items
        // from the untouched input list.
        val mutableList = mutableListOf<QuickLinkInfo>()
        // 设置Item的index以供打点
        list.forEachIndexed { index, quickLinkInfo ->
            quickLinkInfo.index = index
        }
        mutableList.addAll(list)
        // Profile lists and home lists of up to 100 items keep their input order. Each item's
        // index is already written above, so events report the position in the input list, not the
        // on-screen slot.
        if (source == QuickLinkSource.PROFILE) {
            return list
        }
        if (list.size <= MAIN_TWO_LINE_START_COUNT) {
            return list
        }
        // For more than 100 items, the first five slots of each row show input items 0-4 and 5-9,
        // and the rest follow in order. For 102 items, row one becomes items 0-4 then 10-55, and
        // row two becomes items 5-9 then 56-101.
        try {
            // Worked example with 102 items: line1Count is 51, so temp holds the 92 items past
            // the visible slots of both rows.
            val temp = list.subList(MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT * 2, list.size)
            val line1Count = computeMaxLineCount(list, QuickLinkSource.MAIN)
            var tempIndex = 0
            // Items at MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT until twice that count move to
            // the start of the second row, which begins at line1Count.
            var finalIndex = line1Count
            for (tempI in MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT until MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT * 2) {
                mutableList[finalIndex] = list[tempI]
                finalIndex++
            }
            // Fills the rest of row one from temp, covering positions 5 up to line1Count.
            for (finalI in MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT until (line1Count)) {
                mutableList[finalI] = temp[tempIndex]
                tempIndex++
            }
            // Row two resumes after its five moved items. temp is used up exactly when finalIndex
            // reaches list.size, for odd sizes as well as even.
            finalIndex = line1Count + MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT
            for (lineI in (line1Count + MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT) until list.size) {
                mutableList[finalIndex] = temp[tempIndex]
                tempIndex++
                finalIndex++
            }
        } catch (e: Exception) {
            // An out-of-range index falls back to the input order, not to the partly written copy.
            e.printStackTrace()
            return list
        }
        return mutableList
    }

    fun initView(source: QuickLinkSource) {
        // Removing the previous scroll view and bar lets a repeated setQuickLinkList replace the
        // content instead of stacking it.
        removeAllViews()
        orientation = VERTICAL
        horizontalScrollView = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false // 隐藏滚动条
            overScrollMode = OVER_SCROLL_NEVER  // 阻止过度滚动
        }
        scrollBar = MemberBenefitsScrollBar(context)
        // Any other source adds nothing, so this view stays empty even though setQuickLinkList
        // still makes it visible.
        when (source) {
            QuickLinkSource.MAIN -> buildMainQuickLinkView()
            QuickLinkSource.PROFILE -> buildProfileQuickLinkView()
            else -> {}
        }
    }

    /**
     * 主页的新关View
     */
    fun buildMainQuickLinkView() {
        Log.d(TAG, "buildMainQuickLinkView: ")
        // Fewer than 100 items go in one row, and 100 or more are split into two rows.
        if (functions.size in START_COUNT until MAIN_TWO_LINE_START_COUNT) {
            buildSingleLineView(QuickLinkSource.MAIN)
        } else {
            buildTwoLineView(QuickLinkSource.MAIN)
        }
        addView(horizontalScrollView)
        // For one row this is the item count, and for two rows the longer first row: 7 items give
        // 7, and 101 items give 51.
        val maxLineCount = computeMaxLineCount(functions, QuickLinkSource.MAIN)
        // setItemLayoutParams set itemWidth while the rows were built above, so the dp_70 fallback
        // covers only the case where no item set it.
        val scrollableWidth = itemWidth?.times(maxLineCount)
            ?: (Resource.getDimens(R.dimen.dp_70) * maxLineCount).toInt()
        updateScrollBar(QuickLinkSource.MAIN, scrollableWidth)
    }


    /**
     * 我的页面的新功View
     */
    fun buildProfileQuickLinkView() {
        // Up to four items fit one row. Five or more use two rows, whose first row is at least
        // four slots long, so 6 items split into 4 and 2.
        if (functions.size in START_COUNT..PROFILE_SINGLE_LINE_MAX_COUNT) {
            buildSingleLineView(QuickLinkSource.PROFILE)
        } else {
            buildTwoLineView(QuickLinkSource.PROFILE)
        }
        addView(horizontalScrollView)
        val maxLineCount = computeMaxLineCount(functions, QuickLinkSource.PROFILE)
        val scrollableWidth = itemWidth?.times(maxLineCount)
            ?: (Resource.getDimens(R.dimen.dp_81) * maxLineCount).toInt()
        updateScrollBar(QuickLinkSource.PROFILE, scrollableWidth)
    }

    /**
     * 构建单行View
     */
    fun buildSingleLineView(source: QuickLinkSource) {
        val firstLinearLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
        }
        // Items are added in functions order, and each index is the input position set in
        // transformList.
        for (i in functions) {
            addItemView(i, firstLinearLayout, source, i.index)
        }
        setFirstLinearLayoutParams(firstLinearLayout, source)
        horizontalScrollView.addView(firstLinearLayout)
    }

    /**
     * 构建两行View,需要结合transformList()的逻辑
     */
    fun buildTwoLineView(source: QuickLinkSource) {
        val firstLinearLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
        }
        val secondLinearLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
        }
        val contentLinear = LinearLayout(context).apply {
            orientation = VERTICAL
        }
        // Items before firstLineCount fill the top row and the rest fill the bottom row, which is
        // why transformList puts the bottom row's leading items at that same count.
        val firstLineCount = computeMaxLineCount(functions, source)
        functions.forEachIndexed { index, quickLinkInfo ->
            if (index < firstLineCount) {
                addItemView(
                    quickLinkInfo,
                    firstLinearLayout,
                    source,
                    quickLinkInfo.index
                )
            } else {
                addItemView(
                    quickLinkInfo,
                    secondLinearLayout,
                    source,
                    quickLinkInfo.index
                )
            }
        }
        setFirstLinearLayoutParams(firstLinearLayout, source)
        setSecondLinearLayoutParams(secondLinearLayout, source)
        contentLinear.addView(firstLinearLayout)
        contentLinear.addView(secondLinearLayout)
        horizontalScrollView.addView(contentLinear)
    }

    /**
     * 计算一行最多数量坑位
     * 默认第一行多一个坑位
     */
    fun computeMaxLineCount(
        list: List<QuickLinkInfo>,
        source: QuickLinkSource
    ): Int {
        // For the home page, 101 items give 51, 100 give 50, 40 give 40 and 0 gives 0. For the
        // profile page, any count up to 8 gives 4, and 9 gives 5.
        val dataSize = list.size
        when (source) {
            QuickLinkSource.MAIN -> {
                if (dataSize in START_COUNT until MAIN_TWO_LINE_START_COUNT) {
                    // 非双行
                    return dataSize
                }
                return if (isOddNumber(dataSize)) { // 默认第一行多一个坑位
                    (dataSize / 2) + 1
                } else {
                    dataSize / 2
                }
            }

            else -> {
                // The fixed 4 means that with 5 to 8 items the top row holds four and the bottom
                // row the rest, and a one-item list still gets a scroll range of four item widths.
                if (dataSize <= PROFILE_TWO_LINE_START_COUNT) {
                    // 非双行
                    return PROFILE_SINGLE_LINE_MAX_COUNT
                }
                return if (isOddNumber(dataSize)) { // 默认第一行多一个坑位
                    (dataSize / 2) + 1
                } else {
                    dataSize / 2
                }
            }
        }
    }

    /**
     * 设置第一行的布局参数
     */
    fun setFirstLinearLayoutParams(
        firstLinearLayout: LinearLayout,
        source: QuickLinkSource
    ) {
        // A bottom margin is needed only when no scroll bar and no second row follow, which holds
        // for home lists of 1 to 5 items and profile lists of up to 4.
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
        )
        when (source) {
            QuickLinkSource.MAIN -> {
                if (functions.size in START_COUNT..5) {
                    params.bottomMargin = margin16
                }
                params.topMargin = margin16
            }

            QuickLinkSource.PROFILE -> {
                if (functions.size <= PROFILE_SINGLE_LINE_MAX_COUNT) {
                    params.bottomMargin = margin12
                }
                params.topMargin = margin12
            }

            else -> {}
        }

        firstLinearLayout.layoutParams = params
    }

    /**
     * 设置第2行的布局参数
     */
    fun setSecondLinearLayoutParams(
        secondLinearLayout: LinearLayout,
        source: QuickLinkSource
    ) {
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
        )
        when (source) {
            QuickLinkSource.MAIN -> {
                // Two rows always hold more items than their visible slots, so no bottom margin is
                // set here; the scroll bar's margins give it.
                params.topMargin = margin8      // 首页双行间隙8
            }

            QuickLinkSource.PROFILE -> {
                // Profile lists of 5 to 8 items have two rows but no scroll bar, so the second row
                // supplies the bottom spacing.
                if (functions.size <= PROFILE_TWO_LINE_START_COUNT) {
                    params.bottomMargin = margin12
                }
                params.topMargin = margin12     // 我的页双行间隙12
            }

            else -> {}
        }

        secondLinearLayout.layoutParams = params
    }

    /**
     * 是否奇数
     */
    fun isOddNumber(number: Int): Boolean {
        // The remainder is -1 for negative odd numbers, which the != 0 test still counts as odd.
        return number % 2 != 0
    }

    /**
     * 添加Item
     */
    fun addItemView(
        info: QuickLinkInfo,
        parent: LinearLayout,
        source: QuickLinkSource,
        index: Int?
    ) {
        // Each layout must contain tv_quick_link and iv_quick_link, because the lookups below are
        // used without null checks.
        val layoutRes = when (source) {
            QuickLinkSource.MAIN -> R.layout.item_main_quicklink
            else -> R.layout.item_profile_quicklink
        }
        // Inflated with attachToRoot false so setItemLayoutParams can set its params before the
        // view joins the row.
        val itemView = inflater.inflate(layoutRes, parent, false)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_quick_link)
        val ivIcon = itemView.findViewById<ImageView>(R.id.iv_quick_link)
        // A null title or icon leaves whatever the layout defines.
        info.title?.let { tvTitle.text = it }
        info.icon?.let { ivIcon.load(it) }

        // Runs at click time, so the campus fields and callbacks it reads are the current ones,
        // not those from build time.
        itemView.setOnThrottleClickListener {
            when (source) {
                QuickLinkSource.MAIN -> {
                    //主页点击
                    val args = UTDataUtil.getArgsData(index, info).toMutableMap().apply {
                        campusId?.let {
                            put("campusId", it)
                        }
                        campusName?.let {
                            put("campusName", it)
                        }
                    }
                    Logger.viewClick("Page_Home", BlockEnum.GRID.block, args)
                }

                // Profile clicks pass null args when the item has no index.
                QuickLinkSource.PROFILE -> {
                    // 我的页面点击
                    Logger.viewClick(
                        "Page_Mine", BlockEnum.PROFILEBLOCK2.block,
                        index?.let {
                            UTDataUtil.getArgsData(it, info)
                        }
                    )
                }

                else -> {}
            }
            // Special entries are recognised by comparing the title with string resources. The
            // school-tools check comes first, and either match returns before the jump URL is
            // used.
            if (Resource.getString(R.string.school_tools) == info.title) {
                info.title?.let {
                    onSchoolToolsItemClickListener?.invoke(it)
                }
                return@setOnThrottleClickListener
            }

            if (Resource.getString(R.string.quick_link_all) == info.title) {
                onAllQuickLinkClickListener?.invoke()
                return@setOnThrottleClickListener
            }

            // An item without jumpUrl, or with no listener set, does nothing beyond the analytics
            // event.
            info.jumpUrl?.let {
                onItemClickListener?.invoke(it)
            }
        }
        // Exposure tags use the input position, so tmindex0 names the first item passed in even
        // after reordering, and a null index gives tmindexnull.
        when (source) {
            QuickLinkSource.MAIN ->{
                Logger.bindExposureTag(
                    itemView,
                    BlockEnum.GRID.block,
                    "tmindex$index",
                    BeanUtils.beanToMap(info)
                )
            }
            QuickLinkSource.PROFILE ->{
                Logger.bindExposureTag(
                    itemView,
                    BlockEnum.PROFILEBLOCK2.block,
                    "tmindex$index",
                    BeanUtils.beanToMap(info)
                )
            }
            else -> {}
        }
        // The width is fixed here, before the item joins its row.
        setItemLayoutParams(itemView, source)
        parent.addView(itemView)
    }

    /**
     * 更新滚动条
     */
    fun updateScrollBar(source: QuickLinkSource, maxScrollRange: Int) {
        // The margins separate the rows from the bar and the bar from the bottom edge. In this
        // vertical layout, gravity centers the bar horizontally.
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = margin8 // 滚动条离Item高度
            bottomMargin = margin12 // 下边距
            gravity = Gravity.CENTER
        }
        scrollBar.layoutParams = params
        when (source) {
            QuickLinkSource.MAIN -> {
                // The bar shows for MAIN whenever a row holds more items than its visible slots,
                // which includes exactly 100 in 50-wide rows.
                if (computeMaxLineCount(functions, QuickLinkSource.MAIN) > MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT) {
                    scrollBar.setUpWithScrollView(horizontalScrollView, maxScrollRange)
                    addView(scrollBar)
                } else {
                    removeView(scrollBar)
                }
            }

            // Profile lists of more than 8 items have a first row longer than four and get the
            // bar. removeView on the freshly created bar just finds no child to remove.
            QuickLinkSource.PROFILE -> {
                if (functions.size > PROFILE_TWO_LINE_START_COUNT) {
                    scrollBar.setUpWithScrollView(horizontalScrollView, maxScrollRange)
                    addView(scrollBar)
                } else {
                    removeView(scrollBar)
                }
            }

            else -> {}
        }
    }

    /**
     * 设置Item布局参数
     */
    fun setItemLayoutParams(itemView: View, source: QuickLinkSource) {
        // Home rows share the usable width among up to five items, or among five slots less dp30
        // when there are more. Assuming a 1080 px screen, 36 px margin12 and 90 px dp30, 8 items
        // get (1080-72-90)/5 = 183 px each, and 3 items get 336 px.
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
        )
        when (source) {
            QuickLinkSource.MAIN -> {
                // 超过5个需要滚动
                itemWidth = if (functions.size <= MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT) {
                    (DeviceUtils.screenWidth - margin12 * 2) / functions.size
                } else {
                    (DeviceUtils.screenWidth - margin12 * 2 - dp30) / MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT
                }
                // Overwritten with the same value for each item, and the build method reads the
                // last value to size the scroll range.
                params.width = itemWidth!!
            }

            QuickLinkSource.PROFILE -> {
                // Profile items are always a quarter of the width less both margins, whatever the
                // count.
                itemWidth = (DeviceUtils.screenWidth - margin12 * 2) / PROFILE_SINGLE_LINE_MAX_COUNT
                params.width = itemWidth!!
            }

            else -> {}
        }
        itemView.layoutParams = params
    }

    /**
     * START_COUNT is the lower bound of the one-row ranges. Empty lists never reach those checks
     * because setQuickLinkList hides the view first.
     */
    companion object {
        const val TAG = "QuickLinkView"

        // 开始计数
        const val START_COUNT = 1

        // 我的页展示坑位列表
        const val PROFILE_TWO_LINE_START_COUNT = 8
        /**
         * On the profile page, up to 4 items form one row and up to 8 form two rows with no scroll
         * bar. Beyond 8, the rows scroll.
         */
        const val PROFILE_SINGLE_LINE_MAX_COUNT = 4

        // 主页展示坑位列表
        const val MAIN_TWO_LINE_START_COUNT = 100
        /**
         * On the home page, five items fill the screen width before scrolling starts, and from 100
         * items the list is split into two rows.
         */
        const val MAIN_SINGLE_LINE_MAX_VISIBLE_COUNT = 5
    }
}
