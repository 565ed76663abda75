/*
 * Shows up to six topics in a two-column grid that does not nested-scroll, and reports which one
 * the user taps. updateTopics chooses the topics: fixed ones come first, and a random sample of
 * the others fills the remaining slots. It hands the resulting list to the nested adapter, and
 * each item click goes back out through onQuestionClickListener. init creates the adapter in
 * setupRecyclerView before attaching it to the grid, and the item decoration puts spacing only
 * between the columns.
 */
package com.tmall.campus.assistant.base.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.settings.TopicInfo

/**
 * 预设话题分组ListView
 *
 * 职责：
 * 1. 管理预设话题的展示逻辑，优先展示固定话题，不满6个时随机补充其他话题
 * 2. 处理话题点击事件
 */
class TopicListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // 最大话题数量
    companion object {
        const val MAX_TOPIC_SIZE = 6 // 最大话题数量
    }

    // RecyclerView相关
    private lateinit var rvPresetQuestions: RecyclerView
    /**
     * Assigned inside setupRecyclerView, so that call has to happen before anything reads this
     * field.
     */
    private lateinit var questionAdapter: PresetQuestionAdapter

    // 话题点击回调
    var onQuestionClickListener: ((TopicInfo) -> Unit)? = null

    init {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.view_preset_topic_group, this, true)

        // 初始化RecyclerView
        rvPresetQuestions = findViewById(R.id.rv_preset_questions)
        // Has to run before the adapter assignment below, because it is the call that creates
        // questionAdapter.
        setupRecyclerView()

        // 使用GridLayoutManager，2列布局
        rvPresetQuestions.layoutManager = GridLayoutManager(context, 2)
        rvPresetQuestions.adapter = questionAdapter

        // 禁用RecyclerView的滚动
        rvPresetQuestions.isNestedScrollingEnabled = false
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        // 创建Adapter
        questionAdapter = PresetQuestionAdapter { question ->
            onQuestionClickListener?.invoke(question)
        }

        // 添加中间间隔，但避免额外的padding
        val spanCount = 2
        // Total horizontal gap shared by the two columns of each row.
        val spacing = resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_12)
        // With includeEdge false and a spacing of 24px, column 0 gets left 0 and right 12, and
        // column 1 gets left 12 and right 0, so the gap appears only between the columns.
        val itemDecoration = HorizontalSpacingItemDecoration(
            spanCount,
            spacing,
            false // includeEdge设为false，不额外添加边距
        )
        rvPresetQuestions.addItemDecoration(itemDecoration)
    }


    /**
     * 更新话题数据
     * 满6个走数据后台上的预设话题
     * 不满6个时用固定话题加随机抽取的其他话题补足6个
     */
    fun updateTopics(
        topic: List<TopicInfo>,
    ) {
        // Any exception is only logged, and the adapter keeps whatever list it showed before.
        try {
            // isFixed is nullable, and a null value counts as not fixed.
            val fixedTopic = topic.filter { it.isFixed == true }
            val size = fixedTopic.size
            // With six or more fixed topics, the first six in input order are shown and no random
            // topics are added.
            if (size >= MAX_TOPIC_SIZE) {
                questionAdapter.updateData(fixedTopic.take(MAX_TOPIC_SIZE))
                return
            }
            val dynamicTopic = topic.filter { it.isFixed != true }
            // Example: 2 fixed topics and 10 others give needSize 4, so the list shows the 2 fixed
            // topics followed by 4 random others. If fewer others exist than needed, take returns
            // all of them and fewer than six are shown.
            val needSize = MAX_TOPIC_SIZE - size
            val result = mutableListOf<TopicInfo>()
            result.addAll(fixedTopic)
            // shuffled returns a newly ordered copy, so repeated calls can pick different topics.
            result.addAll(dynamicTopic.shuffled().take(needSize))
            questionAdapter.updateData(result)
        } catch (e: Exception) {
            Log.d("TopicListView", "updateTopics: " + e.message)
        }
    }

    /**
     * 间隔装饰 只处理中间的分隔，左右不需要分隔
     */
     class HorizontalSpacingItemDecoration(
        private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean = false
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)
            // Column index in the grid, valid because every item takes up a single span.
            val column = position % spanCount

            // With includeEdge true and a spacing of 24px, column 0 gets left 24 and right 12, and
            // column 1 gets left 12 and right 24. Each item loses 36px in total, so both columns
            // keep equal widths.
            if (includeEdge) {
                // 如果包含边缘，则每个项目都有水平间隔
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
            } else {
                // 只设置列之间的间隔，不设置左右边缘
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
            }

            // 垂直间隔设为0，不在RecyclerView中设置
            outRect.top = 0
            outRect.bottom = 0
        }
    }


    /**
     * 预设问题适配器
     */
     class PresetQuestionAdapter(
        private var questionList: List<TopicInfo> = emptyList(),
        private val onItemClickListener: ((TopicInfo) -> Unit)? = null
    ) : RecyclerView.Adapter<PresetQuestionAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvQuestionText: TextView = itemView.findViewById(R.id.tv_question_text)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_topic_content, parent, false
            )
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val question = questionList[position]
            holder.tvQuestionText.text = question.title

            // 设置点击事件
            holder.itemView.setOnClickListener {
                // The topic is captured when the row is bound, and the listener is read when the
                // click happens.
                onItemClickListener?.invoke(question)
            }
        }

        override fun getItemCount(): Int = questionList.size

        fun updateData(newList: List<TopicInfo>) {
            // Replaces the whole list, and notifyDataSetChanged rebinds every visible row.
            questionList = newList
            notifyDataSetChanged()
        }
    }

}
