/*
 * Shows a chat as a list of question rows and answer rows, picking a view type per message so
 * RecyclerView can reuse holders whose child views already match. getItemViewType assigns and
 * caches a type and records one sample message per type in typeMessageMap. onCreateViewHolder
 * receives only that type number, and answer holders read the sample back to build their component
 * views. Finished answers share types by component layout, while thinking or outputting answers
 * each get a unique type and a StreamViewHolder that appends views as components arrive. Binding
 * passes payload keys so a holder can refresh only its status row or its whole content.
 */
package com.tmall.campus.assistant.chat.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.fluid.afm.markdown.widget.PrinterMarkDownTextView
import com.fluid.afm.styles.MarkdownStyles
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.chat.AIChatLogger
import com.tmall.campus.assistant.chat.bean.AIChatMessage
import com.tmall.campus.assistant.chat.card.CardViewProvider
import com.tmall.campus.assistant.chat.card.IAICardView
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource

import java.util.concurrent.atomic.AtomicInteger

/**
 * AI Chat消息列表适配器
 *
 */
class AIChatMessageAdapter(private val owner: LifecycleOwner) : BaseQuickAdapter<AIChatMessage, RecyclerView.ViewHolder>() {
    // 消息类型映射
    private val messageTypeMap = HashMap<AIChatMessage, Int>()
    // 类型到消息的映射
    private val typeMessageMap = HashMap<Int, AIChatMessage>()
    // 流式视图类型计数器
    private val streamTypeInCreator = AtomicInteger(0)
    // 完成回答的组件顺序到类型偏移的映射
    private val answerLayoutTypes = HashMap<List<Int>, Int>()
    // 后续问题点击回调
    var onFollowUpQuestionClickListener: ((String) -> Unit)? = null
    // 后续问题适配器
    val followUpAdapter = FollowUpQuestionAdapter()

    /**
     * The shared follow-up list forwards clicks to onFollowUpQuestionClickListener, which is read
     * at click time, so it may be assigned after construction.
     */
    init {
        followUpAdapter.onItemClickListener = {
            onFollowUpQuestionClickListener?.invoke(it)
        }
    }

    /**
     * 创建ViewHolder
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The ranges split the type space: 2 for questions, 3 up to 9999 for finished answer
        // layouts, and 10000 upward for streaming answers, each of which gets its own number.
        return when (viewType) {
            TYPE_QUESTION -> QuestionViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_chat_question, parent, false)
            )

            in TYPE_ANSWER until TYPE_OUTPUTTING -> AnswerViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_chat_answer, parent, false),
                viewType
            ).apply { onCreate() }

            else -> StreamViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_chat_answer, parent, false),
                viewType
            ).apply { onCreate() }
        }
    }

    /**
     * 绑定ViewHolder数据
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: AIChatMessage?, payloads: List<Any>) {
        // The item argument is ignored: the message is read again by position, and a position
        // without an item binds nothing.
        val itemInfo = getItem(position) ?: return
        // StreamViewHolder extends AnswerViewHolder, so it also lands in the second branch and its
        // own refresh override runs.
        when (holder) {
            is QuestionViewHolder -> holder.refresh(itemInfo)
            is AnswerViewHolder -> holder.refresh(itemInfo, position, payloads)
        }
    }

    /**
     * A bind without payloads passes an empty list, which AnswerViewHolder.refresh treats as a
     * full update.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: AIChatMessage?) {
        onBindViewHolder(holder, position, item, emptyList<Any>())
    }

    /**
     * 获取item类型
     */
    override fun getItemViewType(position: Int, list: List<AIChatMessage>): Int {
        val item = getItem(position)
        // Every question, and any message that is neither question nor answer, maps to
        // TYPE_QUESTION; only answers reach getItemType.
        return when {
            (item?.isQuestion == true && (item.content?.isNotEmpty() == true)) -> TYPE_QUESTION // 文字问题
            item?.isAnswer == true -> getItemType(item)
            else -> TYPE_QUESTION
        }
    }

    /**
     * 获取item类型
     */
    fun getItemType(item: AIChatMessage): Int {
        if (item.isQuestion) {
            return TYPE_QUESTION
        }
        // Real types are all 2 or higher, so 0 marks a message with no cached type. Once cached, a
        // message keeps its type even after it stops streaming, so its holder stays a
        // StreamViewHolder.
        val cachedType = messageTypeMap[item] ?: 0
        if (cachedType != 0) {
            return cachedType
        }

        val type = calculateAnswerItemType(item)
        messageTypeMap[item] = type
        // Only the latest message given a type is kept here. onCreate uses it as the template for
        // that type's views, so it must be written before RecyclerView creates a holder for the
        // type.
        typeMessageMap[type] = item
        return type
    }

    /**
     * Computes a fresh type without caching; getItemType stores the result.
     */
    fun calculateAnswerItemType(item: AIChatMessage): Int {
        return if (item.isThinking || item.isOutputting) {
            // getAndIncrement returns a new number on each call, for example 10000 and then 10001,
            // so two streaming answers never share a holder.
            TYPE_OUTPUTTING + streamTypeInCreator.getAndIncrement()
        } else {
            // A finished answer's type is TYPE_ANSWER plus an index given to each ordered list of
            // per-component ids (100 per text block). Answers with the same components in the
            // same order share holders whose views were built once in onCreate.
            val ids = item.viewComponents?.map {
                when {
                    it.isText -> 100
                    else -> CardViewProvider.getCardTypeId(it.cardInfo?.itemType)
                }
            } ?: emptyList()
            // getOrPut hands out indexes in first-seen order. A first answer with ids [100, 100]
            // gets index 0 and type 3, a later [100, c] for some card id c gets type 4, and
            // another [100, 100] reuses type 3.
            TYPE_ANSWER + answerLayoutTypes.getOrPut(ids) { answerLayoutTypes.size }
        }
    }

    /**
     * 问题ViewHolder
     */
    class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iv by lazy { itemView.findViewById<ImageView>(R.id.iv_content) }
        private val tv by lazy { itemView.findViewById<TextView>(R.id.tv_content) }
        val ivSendFailed by lazy { itemView.findViewById<ImageView>(R.id.iv_send_failed) }
        private val maxImageSide = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_250)
        private val minSquareImageSide = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_45)

        /**
         * 刷新数据
         */
        fun refresh(itemInfo: AIChatMessage) {
            tv.text = itemInfo.content
            if (itemInfo.hasImage()) {
                iv.visible()
                try {
                    val (width, height, transformation) = itemInfo.run {
                        // Missing sizes fall back to a 250dp by 45dp box. Then width > height, so
                        // the image gets a height of 45/250 of 250dp, which is 45dp, with
                        // CenterInside.
                        var width: Float = maxImageSide
                        var height: Float = minSquareImageSide
                        this.width?.let { width = it.toFloat() }
                        this.height?.let { height = it.toFloat() }
                        when {
                            // A landscape image keeps its ratio at full width: 800 by 400 gives
                            // 250dp by 125dp, scaled with CenterInside.
                            width > height && height > 0 -> {
                                Triple(maxImageSide, (height / width) * maxImageSide, CenterInside())
                            }
                            // Portrait and square images, and any case with a non-positive side,
                            // get a 250dp square cropped with CenterCrop.
                            width <= height && width > 0 -> {
                                Triple(maxImageSide, maxImageSide, CenterCrop())
                            }
                            else -> {
                                Triple(maxImageSide, maxImageSide, CenterCrop())
                            }
                        }
                    }
                    iv.layoutParams = iv.layoutParams.apply {
                        this.width = width.toInt()
                        this.height = height.toInt()
                    }
                    // The local file is preferred over the remote URL; with neither, the rest of
                    // refresh is skipped.
                    val imagePath = itemInfo.imageLocalPath ?: itemInfo.imageUrl ?: return
                    iv.load(
                        imagePath,
                        transformation = transformation,
                    )
                    // The preview opens a one-item list holding the same path that was loaded.
                    iv.setOnClickListener {
                        PhotoPreviewUtil.previewPicture(
                            iv.context,
                            position = 0,
                            urlList = listOf(imagePath),
                            hasTitleBar = false
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                iv.gone()
            }
            // The failed-send marker is set from isFail on each bind that reaches here, since
            // holders are reused across messages.
            if (itemInfo.isFail) {
                ivSendFailed.visible()
            } else {
                ivSendFailed.gone()
            }
        }
    }

    /**
     * 回答ViewHolder
     */
    open inner class AnswerViewHolder(view: View, val viewType: Int) : RecyclerView.ViewHolder(view) {
        val componentsContainer by lazy { view.findViewById<LinearLayout>(R.id.components_container) }
        val llThinking by lazy { itemView.findViewById<View>(R.id.ll_thinking) }
        val llAction by lazy { itemView.findViewById<View>(R.id.ll_action) }
        val tvError by lazy { itemView.findViewById<TextView>(R.id.tv_error) }
        val ivRetry by lazy { itemView.findViewById<ImageView>(R.id.iv_retry) }
        val ivCopy by lazy { itemView.findViewById<ImageView>(R.id.iv_copy) }
        val ivLogo by lazy { itemView.findViewById<ImageView>(R.id.iv_ai_logo) }
        val rvFollowupQuestions by lazy { itemView.findViewById<RecyclerView>(R.id.rv_followup_questions) }
        /**
         * Maps a payload key to the partial update it triggers. It is filled by
         * initUpdateCallbacks and read by refresh.
         */
        val updateMap = HashMap<String, (AIChatMessage, Int) -> Unit>()

        /**
         * 初始化
         */
        open fun onCreate() {
            // Without a recorded sample message for this type, no views are built and no update
            // callbacks are registered, so later partial payloads do nothing for this holder.
            val itemInfo = typeMessageMap[viewType] ?: kotlin.run {
                return
            }
            generateViews(itemInfo)
            initUpdateCallbacks()
        }

        fun initUpdateCallbacks() {
            updateMap[UPDATE_FULL] = ::updateFull
            updateMap[UPDATE_STATUS] = ::updateStatus
        }

        /**
         * Builds one child per text or card component, in component order, so child i matches
         * component i for renderViewComponents. Every child after the first gets a 12dp top
         * margin.
         */
        open fun generateViews(message: AIChatMessage) {
            message.viewComponents?.forEachIndexed { index, component ->
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = if (index > 0) {
                        Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()
                    } else 0
                }

                when {
                    // Text goes into a markdown view with the default markdown styles, 16sp and a
                    // fixed dark color; its content is set later by renderViewComponents.
                    component.isText -> {
                        val tv = PrinterMarkDownTextView(itemView.context).apply {
                            val styles = MarkdownStyles.getDefaultStyles()
                            textSize = Resource.getDimens(com.tmall.campus.ui.R.dimen.sp_16)
                            setTextColor(Color.parseColor("#ff191919"))
                            init(styles, null)
                        }
                        componentsContainer.addView(tv, params)
                    }

                    // CardViewProvider builds the card view from the component's card info; its
                    // data is filled later through IAICardView.refresh.
                    component.isCard -> {
                        componentsContainer.addView(
                            CardViewProvider.getTargetCard(itemView.context, component.cardInfo),
                            params
                        )
                    }
                }
            }
        }

        /**
         * Picks one of three states in order: thinking, then failed, then content. A message that
         * is both thinking and failed shows as thinking.
         */
        fun updateStatus(itemInfo: AIChatMessage, position: Int) {
            when {
                itemInfo.isThinking -> {
                    // 思考状态
                    componentsContainer.gone()
                    llThinking.visible()
                    tvError.gone()
                    ivLogo.visible()
                    llAction.gone()
                    rvFollowupQuestions.gone()
                }

                // A failed answer hides its content and offers retry but not copy.
                itemInfo.isFail -> {
                    // 失败
                    tvError.visible()
                    componentsContainer.gone()
                    llThinking.gone()
                    llAction.visible()
                    ivLogo.gone()
                    ivCopy.gone()
                    ivRetry.visible()
                    rvFollowupQuestions.gone()
                }

                else -> {
                    // 成功
                    if (itemInfo.isDone || itemInfo.isFail) {
                        llAction.visible()
                    } else {
                        llAction.gone()
                    }
                    componentsContainer.visible()
                    llThinking.gone()
                    ivLogo.gone()

                    // A stopped answer keeps its content visible but hides the copy button.
                    if (itemInfo.isStopped) {
                        ivCopy.gone()
                    } else {
                        ivCopy.visible()
                    }
                    // Retry is offered only on the last row; itemCount here is the outer adapter's
                    // count.
                    if (position == itemCount - 1) {
                        ivRetry.visible()
                    } else {
                        ivRetry.gone()
                    }
                    // 如果有后续问题，追加到最后的一条消息后面
                    val followUpQuestions = itemInfo.followUpQuestions
                    // All three conditions are needed, so follow-ups never show under an older
                    // answer or under one still in progress.
                    if (itemInfo.isDone && !followUpQuestions.isNullOrEmpty() && position == itemCount - 1) {
                        // The follow-up adapter is a single shared instance. Only the last done
                        // answer fills it, and it is attached to this list if not yet attached.
                        if (rvFollowupQuestions.adapter == null) {
                            rvFollowupQuestions.layoutManager = LinearLayoutManager(itemView.context)
                            rvFollowupQuestions.adapter = followUpAdapter
                        }
                        followUpAdapter.setData(followUpQuestions)
                        Logger.bindExposureTag(rvFollowupQuestions, BlockEnum.AI_FOLLOW_UP_QUESTIONS.block, "0")
                        rvFollowupQuestions.visible()
                    } else {
                        rvFollowupQuestions.gone()
                    }
                }
            }
        }

        fun updateFull(itemInfo: AIChatMessage, position: Int) {
            updateStatus(itemInfo, position)
            renderViewComponents(itemInfo, position)
        }

        /**
         * Payload keys are deduplicated first. An empty set, or one holding UPDATE_FULL, runs the
         * full update once; otherwise each key runs its callback, and unknown keys are ignored.
         * For example, [UPDATE_STATUS, UPDATE_STATUS] runs updateStatus once and leaves the
         * component views untouched.
         */
        open fun refresh(itemInfo: AIChatMessage, position: Int, payloads: List<Any>) {
            val types = payloads.toHashSet()
            if (types.isEmpty() || types.contains(UPDATE_FULL)) {
                updateFull(itemInfo, position)
                return
            }
            types.forEach {
                updateMap[it]?.invoke(itemInfo, position)
            }
        }

        /**
         * 展示视图
         */
        fun renderViewComponents(item: AIChatMessage, position: Int) {
            // Content is written only once the answer is done; before that, the streaming
            // observers in StreamViewHolder set the text.
            if (!item.isDone) {
                AIChatLogger.d("AIChatMessageAdapter renderViewComponents return, item: $item, position: $position")
                return
            }

            item.viewComponents?.forEachIndexed { index, component ->
                when {
                    component.isText -> {
                        // The child is found by the component's index and cast with as?, so a
                        // missing or different child is skipped rather than throwing.
                        val tv = componentsContainer.getChildAt(index) as? PrinterMarkDownTextView
                        component.text?.let { text ->
                            tv?.setMarkdownText(text)
                        }
                    }

                    component.isCard -> {
                        val card = componentsContainer.getChildAt(index) as? IAICardView
                        component.cardInfo?.itemData?.let { data ->
                            card?.refresh(data)
                        }
                    }
                }
            }
        }
    }

    /**
     * 流式回答ViewHolder
     */
    inner class StreamViewHolder(view: View, viewType: Int) : AnswerViewHolder(view, viewType) {

        /**
         * No views are built up front because the component list is still growing; refresh adds
         * them as they arrive. The follow-up list is attached here instead of on demand in
         * updateStatus.
         */
        override fun onCreate() {
            initUpdateCallbacks()
            initFollowupQuestions()
        }

        fun initFollowupQuestions() {
            rvFollowupQuestions.layoutManager = LinearLayoutManager(itemView.context)
            rvFollowupQuestions.adapter = followUpAdapter
        }

        /**
         * New components are appended before the base refresh so that renderViewComponents finds a
         * child for each index.
         */
        override fun refresh(itemInfo: AIChatMessage, position: Int, payloads: List<Any>) {
            generateViews(itemInfo)
            super.refresh(itemInfo, position, payloads)
            // Marks a finished answer as rendered after its final content was bound.
            if (itemInfo.isDone && itemInfo.isRendered != true) {
                itemInfo.isRendered = true
            }
        }

        /**
         * 创建视图，补全内容
         */
        override fun generateViews(message: AIChatMessage) {
            val components = message.viewComponents ?: run {
                AIChatLogger.d("AIChatMessageAdapter streaming generateViews empty")
                return
            }

            // Children already added are kept, so only components from index childCount onward are
            // new. For example, with 2 children and 3 components, only index 2 is added, with the
            // 12dp margin.
            val start = componentsContainer.childCount
            val end = components.size - 1
            // Covers both an unchanged list and one shorter than the existing children; in the
            // second case the extra children stay in place.
            if (end < start) {
                AIChatLogger.d("AIChatMessageAdapter@$this streaming generateViews: ${components.size} <= $start, viewType: $viewType")
                return
            }

            for (index in start until components.size) {
                val component = components[index]
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = if (index > 0) {
                        Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()
                    } else 0
                }

                when {
                    component.isText -> {
                        val tv = PrinterMarkDownTextView(itemView.context).apply {
                            val styles = MarkdownStyles.getDefaultStyles()
                            textSize = Resource.getDimens(com.tmall.campus.ui.R.dimen.sp_16)
                            setTextColor(Color.parseColor("#ff191919"))
                            init(styles, null)
                        }
                        // Dropping this owner's earlier observers on the LiveData stops previous
                        // bindings of the same component from still writing into old views. Each
                        // emitted value must be a String; it is cast and replaces the view's
                        // markdown text.
                        component.streaming.removeObservers(owner)
                        component.streaming.observe(owner) { content ->
                            tv.setMarkdownText(content as String)
                        }

                        componentsContainer.addView(tv, params)
                    }

                    component.isCard -> {
                        componentsContainer.addView(
                            CardViewProvider.getTargetCard(itemView.context, component.cardInfo),
                            params
                        )
                    }
                }
            }
        }
    }

    /**
     * The update keys travel as RecyclerView payloads and are matched against updateMap.
     */
    companion object {
        // 更新全部视图
        const val UPDATE_FULL = "update_full"
        // 更新状态视图
        const val UPDATE_STATUS = "update_status"
        // 问题类型
        const val TYPE_QUESTION = 2
        // 回答类型
        const val TYPE_ANSWER = 3
        // 输出中回答的起始类型
        const val TYPE_OUTPUTTING = 10000
    }
}
