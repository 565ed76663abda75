/*
 * A card that shows AI topic groups as tabs over a two-column grid of topic titles.
 * bindTopicResponse stores the non-null groups, rebuilds the tabs and opens tab 0. switchToTab
 * runs from there and from tab taps: it splits the group into fixed and non-fixed topics and seeds
 * shufflePool. refreshTopics later rotates that pool, so it relies on switchToTab having run for
 * the same tab. Title taps reach onTopicClickListener through TopicAdapter.
 */
package com.tmall.campus.assistant.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.settings.AITopicResponse
import com.tmall.campus.assistant.settings.TopicInfo
import com.tmall.campus.ui.setOnThrottleClickListener

/**
 * 分类话题卡片
 * 上半部分用 CategoryTopicTabLayout 展示分组 TAB
 * 下半部分用 RecyclerView 展示当前 TAB 下的主题（固定主题在前，非固定主题补足至 6 个）
 * 点击刷新按钮，替换展示区中非固定的主题
 */
class CategoryTopicCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Target grid size; fixed topics are not capped by it, only the non-fixed fill is.
         */
        private const val MAX_TOPIC_SIZE = 6
    }

    var onTopicClickListener: ((TopicInfo) -> Unit)? = null

    // 当前选中的 Tab 位置
    private var selectedTabIndex: Int = 0

    /**
     * The lambda reads onTopicClickListener at click time, so the listener can be assigned after
     * construction.
     */
    private val topicAdapter = TopicAdapter { topic -> onTopicClickListener?.invoke(topic) }

    // 当前已加载的全部分组
    private var allGroups: List<AITopicResponse.TopicGroup> = emptyList()
    // 当前 Tab 用于 shuffle 的非固定区主题池
    private var shufflePool: MutableList<TopicInfo> = mutableListOf()
    // 当前展示的主题
    private var displayedTopics: List<TopicInfo> = emptyList()

    private val tlTabs: CategoryTopicTabLayout
    private val rvTopics: RecyclerView
    private val llRefresh: LinearLayout

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_category_topic_card, this, true)

        tlTabs = findViewById(R.id.tl_tabs)
        rvTopics = findViewById(R.id.rv_topics)
        llRefresh = findViewById(R.id.ll_refresh)

        // Two spans; HorizontalSpacingDecoration below is given the same span count so its column
        // math matches.
        rvTopics.layoutManager = GridLayoutManager(context, 2)
        rvTopics.adapter = topicAdapter
        rvTopics.isNestedScrollingEnabled = false
        rvTopics.addItemDecoration(
            HorizontalSpacingDecoration(2, rvTopics.resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_12))
        )

        llRefresh.setOnThrottleClickListener {
            refreshTopics()
        }
    }

    /**
     * 绑定数据，展示结构化 AITopicResponse
     */
    fun bindTopicResponse(response: AITopicResponse) {
        // Null groups are dropped. With none left, switchToTab(0) returns before submitList and
        // the grid keeps its previous items.
        allGroups = response.topicGroups?.filterNotNull() ?: emptyList()
        selectedTabIndex = 0
        buildTabs()
        switchToTab(0)
    }

    private fun buildTabs() {
        tlTabs.bindGroups(allGroups)
        tlTabs.onTabSelectedListener = { position -> switchToTab(position) }
    }

    /**
     * 切换到指定 Tab，展示该 Tab 的固定主题及 shuffle 后补足至 6 个的非固定主题
     */
    private fun switchToTab(tabIndex: Int) {
        // Assigned before selectTab because selectTab can call back into switchToTab through
        // onTabSelectedListener; the outer call's shuffle then runs last and is what stays shown.
        selectedTabIndex = tabIndex
        tlTabs.selectTab(tabIndex)

        val group = allGroups.getOrNull(tabIndex) ?: return
        val topics = group.topics?.filterNotNull() ?: emptyList()

        // isFixed=true 固定在前，其余 shuffle
        val fixedTopics = topics.filter { it.isFixed == true }
        val nonFixedTopics = topics.filter { it.isFixed != true }
        // The pool holds every non-fixed topic in shuffled order, and its head is what gets
        // displayed.
        shufflePool = nonFixedTopics.shuffled().toMutableList()

        // 需要补充的非固定区数量
        val needCount = (MAX_TOPIC_SIZE - fixedTopics.size).coerceAtLeast(0)
        // 从非固定区 shuffle 池取出对应数量放入展示区
        val selectedNonFixed = shufflePool.take(needCount)

        // Example: 2 fixed and 9 non-fixed give needCount 4, so 6 items show; 7 fixed give
        // needCount 0, and all 7 fixed show with no fill.
        displayedTopics = fixedTopics + selectedNonFixed
        topicAdapter.submitList(displayedTopics)
    }

    /**
     * 点击刷新按钮：把当前展示的非固定主题移到池尾，再从池头取出新的非固定主题
     * 交换后保证：
     * 1. 非固定区的数量保持不变
     * 2. 展示区总数不变
     */
    private fun refreshTopics() {
        val group = allGroups.getOrNull(selectedTabIndex) ?: return
        val topics = group.topics?.filterNotNull() ?: emptyList()

        val fixedTopics = topics.filter { it.isFixed == true }
        val nonFixedTopics = topics.filter { it.isFixed != true }

        val needCount = (MAX_TOPIC_SIZE - fixedTopics.size).coerceAtLeast(0)
        // Nothing to rotate when fixed topics already fill the grid or the group has no non-fixed
        // topics.
        if (needCount == 0 || nonFixedTopics.isEmpty()) return

        // 把当前展示区的非固定区主题放回池子
        val currentNonFixedDisplayed = displayedTopics.filter { it.isFixed != true }
        // Moves the shown non-fixed topics to the tail. Example: pool [a,b,c,d,e,f,g] with need 4
        // and a,b,c,d shown becomes [e,f,g,a,b,c,d], so the next take is e,f,g,a.
        shufflePool.removeAll(currentNonFixedDisplayed.toSet())
        shufflePool.addAll(currentNonFixedDisplayed)

        // After switchToTab the pool holds every non-fixed topic, so this is reached when there
        // are fewer non-fixed topics than slots; the reshuffle then shows all of them in a new
        // order.
        if (shufflePool.size < needCount) {
            // 池子不够用时，用原始非固定区重新 shuffle 补充
            shufflePool = nonFixedTopics.shuffled().toMutableList()
        }

        val selectedNonFixed = shufflePool.take(needCount)
        displayedTopics = fixedTopics + selectedNonFixed
        topicAdapter.submitList(displayedTopics)
    }

    private class HorizontalSpacingDecoration(
        private val spanCount: Int,
        private val spacing: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: android.graphics.Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Column is position modulo spanCount, which matches the grid only while every item
            // spans one column. Example with spanCount 2 and spacing 24 px: column 0 gets left 0
            // and right 12, column 1 gets left 12 and right 0, giving a 24 px gap between them.
            val column = position % spanCount
            // 按列分配 spacing：列与列之间间距为 spacing，两侧外边距为 0
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            outRect.top = 0
            outRect.bottom = 0
        }
    }

    /**
     * RecyclerView 适配器，展示话题列表
     */
    private class TopicAdapter(
        private val onItemClick: (TopicInfo) -> Unit
    ) : RecyclerView.Adapter<TopicAdapter.ViewHolder>() {

        private var topicList: List<TopicInfo> = emptyList()

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_topic, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val topic = topicList.getOrNull(position) ?: return
            holder.tvTitle.text = topic.title.orEmpty()
            // Reattached on every bind so a recycled holder reports the topic it now shows.
            holder.itemView.setOnClickListener { onItemClick(topic) }
        }

        override fun getItemCount(): Int = topicList.size

        fun submitList(newList: List<TopicInfo>) {
            topicList = newList
            // No diffing: every visible row is rebound after each tab switch or refresh.
            notifyDataSetChanged()
        }
    }
}
