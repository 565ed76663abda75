/*
 * Implements a two-step posting panel. In step one the user builds a keyword line from tappable
 * keyword chips, typed text and inserted topics, then picks a style card and optional pictures. In
 * step two the keywords and style go through AIPostGenerator, which streams text into an editable
 * box that is then published. The isStepOne flag decides which EditText, topic list and picture
 * adapter the shared methods act on, and updateButtonStatus recomputes the bottom button after
 * each change. Topics are tracked as (start, inclusive end, length) triples that the text watchers
 * shift or drop on each insertion or deletion, and the result of a sync publish feeds the web
 * callback sent on back press.
 */
package com.tmall.campus.community.post.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.view.marginStart
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.margin2
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.post.AIPostGenerator
import com.tmall.campus.community.post.PublishType
import com.tmall.campus.community.post.adapter.SelectPicAdapter
import com.tmall.campus.community.post.bean.AIChunkInfo
import com.tmall.campus.community.post.bean.AIPostLocalRequest
import com.tmall.campus.community.post.bean.AIPostRequest
import com.tmall.campus.community.post.bean.PostTemplate
import com.tmall.campus.community.post.bean.SelectedTopic
import com.tmall.campus.community.post.config.ConfigInfo
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.community.post.widget.AIPostButton
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.community.topic.SearchTopicBottomDialog
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.photoselector.MediaFile
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.route.WVCallbackManager
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.ui.widget.flowlayout.FlowLayout
import com.tmall.campus.utils.safeResume
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.ViewPositionUtils
import com.tmall.campus.utils.ViewVisibilityUtil
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.removeBothEndsQuotation
import com.tmall.campus.utils.extensions.removeLineBreakAndSpace
import com.tmall.campus.utils.extensions.calculateWidthForText
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import org.libpag.PAGView
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min
import kotlin.random.Random
import com.tmall.campus.ui.R as UiR

/**
 * Keyboard tracking only works when the context is an Activity, dialogs and the topic sheet only
 * when it is a FragmentActivity, and finishing after publish only when it is a BaseActivity; each
 * failed cast quietly skips that feature.
 */
class AIPostView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle), SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    companion object {
        const val TAG = "AIPostView"

        /**
         * The keyword watcher truncates longer text to this many characters, the counter never
         * shows a higher number, and topic picking is refused once the keyword box holds this
         * many.
         */
        const val MAX_INPUT_COUNT = 55

        const val PAG_AI_GENERATING = "assets://pag/ai_generating_flash.pag"

        /**
         * Matches placeholders written as a dollar sign and braces around ASCII letters, capturing
         * the name; combinePrompt replaces the known names and leaves any other match untouched.
         */
        const val STYLE_PATTERN = "\\\$\\{([a-zA-Z]+)\\}"
    }


    private lateinit var inflater: LayoutInflater
    private lateinit var flowLayout: FlowLayout
    private lateinit var etKeyword: EditText
    private lateinit var tvTextCount: TextView
    lateinit var rvMediaFilesFirst: RecyclerView
    lateinit var rvMediaFilesSecond: RecyclerView
    /**
     * Mirrors the active picture adapter's list, refreshed from onItemSizeChanged and after each
     * pick; publishAIPost sends it and updatePicRecyclerView copies it into the adapter of the
     * step being shown.
     */
    private val selectedMediaFiles = mutableListOf<MediaFile>()

    private lateinit var groupStepOne: Group
    private lateinit var groupStepTwo: Group

    private lateinit var tvWarning: TextView
    private lateinit var tvKeywords: TextView
    private lateinit var etGenerated: EditText
    private lateinit var pagAIGenerating: PAGView
    private lateinit var llRetry: LinearLayout
    private lateinit var llWithDraw: LinearLayout

    lateinit var flTopic: FrameLayout

    private var backToMainPage = false

    /**
     * True while the keyword and style form is shown; set false by the first enabled button press
     * and true again only by backToStepOne.
     */
    private var isStepOne = true
    /**
     * Cached result of the last updateButtonStatus; onPublishClick reads it to decide between
     * advancing and only showing a hint.
     */
    private var enablePostButton = false

    /**
     * Becomes true only when a streamed chunk reports done; it gates the step-two button and topic
     * picking in step two.
     */
    private var generateSuccess = false
    private val retryTimes = AtomicInteger(0)


    private lateinit var scrollView: ScrollView

    lateinit var llStyle: LinearLayout

    var onCloseClick: (() -> Unit)? = null
    private var curSelectedView: View? = null
    private var picAdapterFirst: SelectPicAdapter? = null
    private var picAdapterSecond: SelectPicAdapter? = null
    /**
     * Topics inserted into the keyword box, with ranges into etKeyword's text.
     */
    private val selectedTopicList = mutableListOf<SelectedTopic>()
    /**
     * Same for etGenerated. It is seeded from the step-one list on entering step two and replaced
     * after generation and before publishing, so it is read through the property each time rather
     * than cached.
     */
    private var secondSelectedTopicList = mutableListOf<SelectedTopic>()
    private var publishConfig: PublishConfig? = null

    lateinit var btnPost: AIPostButton
    private lateinit var clButton: ConstraintLayout
    private lateinit var flClose: FrameLayout

    private var keyboardHelper: SoftKeyBoardHelper? = null
    private var selectedStyle: PostTemplate.AICategory? = null
    /**
     * Index of the highlighted style card in PostUtils.getAIStyle(); lastSelectedPosition lets a
     * click redraw the card that was highlighted before.
     */
    private var curSelectedPosition: Int? = null
    private var lastSelectedPosition: Int? = null
    /**
     * The streaming coroutine; generateContent won't start a second one while this is active, and
     * the done chunk cancels it.
     */
    private var generateJob: Job? = null
    /**
     * Sync publish coroutine; a new one is launched only when none exists or the previous one
     * completed or was cancelled, and onBackPressed cancels it.
     */
    private var publishJob: Job? = null
    /**
     * Count last reported by the active adapter; it chooses setData or addData for the next pick
     * and the remaining capacity out of nine.
     */
    private var selectedPicSize = 0
    /**
     * Stays 0 until setPublishConfig supplies a minimum.
     */
    private var minPicSize = 0

    /**
     * Set from the sync publish result; it chooses the error code sent on back press.
     */
    private var hasFailed = false

    lateinit var cbSameSchool: CheckBox
    private lateinit var llSameSchool: LinearLayout
    private var syncMode: Boolean = false

    /**
     * One holder per style card, in the same order as PostUtils.getAIStyle(), so one position
     * indexes both.
     */
    private val styleViewHolder = arrayListOf<StyleViewHolder>()

    /**
     * Config values only take effect here, so before this call minPicSize is 0, syncMode is false
     * and the same-school row keeps its layout visibility.
     */
    fun setPublishConfig(publishConfig: PublishConfig) {
        this.publishConfig = publishConfig
        backToMainPage = publishConfig.backToMainPage
        buildViewByConfig()
    }


    /**
     * Preselects a style card by id; a null id, no style list or no matching id all leave the
     * selection unchanged. Both positions are set to the match so that a later click on another
     * card clears this highlight.
     */
    fun setAICategoryId(aiCategoryId: Long?) {
        aiCategoryId ?: return
        val aiStyle = PostUtils.getAIStyle() ?: return
        val selectCategory = aiStyle.firstOrNull { it.id == aiCategoryId } ?: return
        val position = aiStyle.indexOfFirst { category -> category.id == aiCategoryId }
        if (position == -1) return
        curSelectedPosition = position
        lastSelectedPosition = position
        selectedStyle = selectCategory
        updateButtonStatus()
        notifyItemChanged(position)
    }

    /**
     * Runs during construction, so the views are bound before any other method can run.
     */
    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflated with this view as parent and attach set to true, so the layout's children
        // become children of this ConstraintLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.view_ai_post, this, true)
        inflater = LayoutInflater.from(context)
        flClose = view.findViewById(R.id.fl_close)
        flowLayout = view.findViewById(R.id.flow_layout)
        etKeyword = view.findViewById(R.id.et_keyword)
        tvTextCount = view.findViewById(R.id.tv_text_count)
        rvMediaFilesFirst = view.findViewById(R.id.rv_pics_first)
        rvMediaFilesSecond = view.findViewById(R.id.rv_pics_second)
        llStyle = view.findViewById(R.id.ll_style)
        groupStepOne = view.findViewById(R.id.group_step1)
        groupStepTwo = view.findViewById(R.id.group_step2)
        scStyle = view.findViewById(R.id.sc_style)
        tvWarning = view.findViewById(R.id.tv_warning)
        tvKeywords = view.findViewById(R.id.tv_keywords)
        etGenerated = view.findViewById(R.id.et_generated)
        pagAIGenerating = view.findViewById(R.id.pag_generating)
        llRetry = view.findViewById(R.id.ll_retry)
        llWithDraw = view.findViewById(R.id.ll_withdraw)
        btnPost = view.findViewById(R.id.btn_post)
        clButton = view.findViewById(R.id.cl_button)
        scrollView = view.findViewById(R.id.scrollView)
        cbSameSchool = view.findViewById(R.id.cb_same_school_visible)
        llSameSchool = view.findViewById(R.id.ll_same_school)
        flTopic = view.findViewById(R.id.fl_topic)
        (context as? Activity)?.let { keyboardHelper = SoftKeyBoardHelper(it) }
        keyboardHelper?.setListener(this)
        // initKeywordsView needs inflater, set above; initStepOneView runs last while isStepOne is
        // still true, so the first picture adapter goes into the first slot.
        initKeywordsView()
        initPicItemOffset()
        registerListeners()
        initStepOneView(context)
    }

    /**
     * Applies the config; without one nothing changes.
     */
    private fun buildViewByConfig() {
        publishConfig?.let {
            minPicSize = it.minPicSize
            if (it.onlySameSchool) {
                llSameSchool.visible()
            } else {
                llSameSchool.gone()
            }
            syncMode = it.sync
        }
    }

    /**
     * The close button calls the onCloseClick method, which in turn decides whether to ask before
     * invoking the onCloseClick callback.
     */
    private fun registerListeners() {
        flClose.setOnThrottleClickListener {
            onCloseClick()
        }
        flTopic.setOnThrottleClickListener {
            Logger.viewClick("Page_post", BlockEnum.POST_TOPIC_BUTTON_AI.block)
            onParticipateTopicClick()
        }
        cbSameSchool.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                Logger.viewClick("Page_post", BlockEnum.POST_SAME_CAMPUS_BUTTON.block)
            }
        }
        // Tapping the row toggles the box, which also fires the checked listener above.
        llSameSchool.setOnThrottleClickListener {
            cbSameSchool.isChecked = !cbSameSchool.isChecked
        }
        btnPost.setOnThrottleClickListener {
            onPublishClick()
        }
    }

    fun initPicItemOffset() {
        val itemDecoration = object : RecyclerView.ItemDecoration() {}
        rvMediaFilesSecond.addItemDecoration(itemDecoration)
        rvMediaFilesFirst.addItemDecoration(itemDecoration)
    }

    /**
     * Shows step one's views and wires its picture list, style cards and both text watchers; the
     * watchers are only registered here, once.
     */
    fun initStepOneView(context: Context) {
        groupStepOne.visible()
        groupStepTwo.gone()
        initPicRecyclerView(context, rvMediaFilesFirst)
        initStyleViews()
        registerTextWatcher()
    }

    /**
     * Builds a fresh adapter for the given list and stores it in the first or second slot
     * according to isStepOne at call time, so the second list must be initialised only after
     * isStepOne becomes false.
     */
    fun initPicRecyclerView(context: Context, recyclerView: RecyclerView) {
        val picAdapter = SelectPicAdapter(context, false, PublishType.AI_POST)
        picAdapter.onAddItemClicked = {
            toSelectMediaFiles(9 - selectedPicSize, context)
        }
        // Keeps selectedPicSize and selectedMediaFiles in step with the adapter after each change,
        // then rechecks the button.
        picAdapter.onItemSizeChanged = { size, list ->
            if (size > 0) {
                KVPreferences.put("publish_video_guide", true)
            }
            selectedPicSize = size
            selectedMediaFiles.clear()
            list?.let { selectedMediaFiles.addAll(it) }
            updateButtonStatus()
        }
        if (isStepOne) {
            picAdapterFirst = picAdapter
        } else {
            picAdapterSecond = picAdapter
        }
        recyclerView.adapter = picAdapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        (if (isStepOne) picAdapterFirst else picAdapterSecond)?.setData(listOf())
        updatePicRecyclerView()
    }


    /**
     * Opens the topic search sheet unless a limit is hit. The length check reads the keyword box
     * in both steps, while the count check uses the list of the current step.
     */
    private fun onParticipateTopicClick() {
        if (etKeyword.text.length >= MAX_INPUT_COUNT) {
            ToastUtils.showToast(Resource.getString(R.string.max_topic_size))
            return
        }
        if (isStepOne && selectedTopicList.size >= PostUtils.maxTopicSize) {
            ToastUtils.showToast(Resource.getString(R.string.max_topic_tip, PostUtils.maxTopicSize.toString()))
            return
        }
        if (generateSuccess && secondSelectedTopicList.size >= PostUtils.maxTopicSize) {
            ToastUtils.showToast(Resource.getString(R.string.max_topic_tip, PostUtils.maxTopicSize.toString()))
            return
        }
        // In step two, before generation has finished, the tap is ignored without a message.
        if (!isStepOne && !generateSuccess) return
        val activity = context as? FragmentActivity ?: return
        SearchTopicBottomDialog().apply {
            onItemSelected = {
                onTopicSelected(it)
                updateButtonStatus()
            }
        }.show(activity.supportFragmentManager, null)
    }

    /**
     * Keeps the topic index ranges in sync after a deletion; deleting inside an intact topic removes the whole topic.
     */
    @SuppressLint("SetTextI18n")
    private fun onCharDeleted(start: Int, count: Int) {
        try {
            // Called from the watchers after the text has already changed, with start and the
            // removed count taken from onTextChanged.
            val topicList = if (isStepOne) selectedTopicList else secondSelectedTopicList
            topicList.forEach { selectedTopic ->
                val editText = if (isStepOne) etKeyword else etGenerated
                val text = editText.text
                val topicStart = selectedTopic.indexTriple.first
                val topicEnd = selectedTopic.indexTriple.second
                // The deletion starts within this topic's inclusive span.
                if (start in topicStart..topicEnd) {
                    // The span still has its recorded length, so this is the first edit inside it
                    // and the rest of the topic is removed. Example: topic 5..10 with length 6 and
                    // a backspace at 10: the topic is dropped, later topics move left by 1, and 5
                    // until min(max(10, 10), length) is deleted, which is the five remaining
                    // characters.
                    if (topicEnd - topicStart + 1 == selectedTopic.indexTriple.third) {
                        topicList.removeAt(topicList.indexOf(selectedTopic))
                        topicList.filter { start < it.indexTriple.first }.forEach {
                            it.indexTriple = Triple(
                                it.indexTriple.first - count,
                                it.indexTriple.second - count,
                                it.indexTriple.third
                            )
                        }
                        // This delete fires the watcher again; with the topic already gone, that
                        // nested call only moves later topics left by the further characters
                        // removed.
                        text.delete(topicStart, min(maxOf(start, topicEnd - count + 1), text.length))
                        // Stops iterating because the list was just changed.
                        return
                    } else {
                        // The length differs from the recorded one, as during the undo in
                        // onCharAdded where the span was widened first, so only the end is pulled
                        // back by count.
                        selectedTopic.indexTriple =
                            Triple(topicStart, topicEnd - count, selectedTopic.indexTriple.third)
                    }
                } else if (start < selectedTopic.indexTriple.first) {
                    // A deletion before the topic moves both ends left by count.
                    selectedTopic.indexTriple = Triple(
                        selectedTopic.indexTriple.first - count,
                        selectedTopic.indexTriple.second - count,
                        selectedTopic.indexTriple.third
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Rejects input typed inside a topic and shifts the ranges of topics after the insertion point.
     */
    @SuppressLint("SetTextI18n")
    private fun onCharAdded(start: Int, count: Int) {
        try {
            val topicList = if (isStepOne) selectedTopicList else secondSelectedTopicList
            val topicPositions = topicList.map { it.indexTriple }
            // Inserting after a topic's first character and up to its end counts as inside;
            // inserting exactly at its start counts as before it.
            val isCurrentCharBelongsToTopic =
                topicPositions.any { (topicStart, topicEnd, _) -> start in topicStart + 1..topicEnd }

            if (isCurrentCharBelongsToTopic) {
                val editText = if (isStepOne) etKeyword else etGenerated
                val text = editText.text
                topicList.forEachIndexed { index, selectedTopic ->
                    val topicStart = selectedTopic.indexTriple.first
                    val topicEnd = selectedTopic.indexTriple.second
                    if (start > topicStart && start <= topicEnd) {
                        // The end index is widened, and later topics moved right, first so that the
                        // delete below, which fires the watcher again as a deletion inside this
                        // range, shrinks it back to its original span and moves them back.
                        topicList[index].indexTriple = Triple(topicStart, topicEnd + count, selectedTopic.indexTriple.third)
                    } else if (start < topicStart) {
                        topicList[index].indexTriple = Triple(topicStart + count, topicEnd + count, selectedTopic.indexTriple.third)
                    }
                }
                text.delete(start, start + count)
            } else {
                // For an insertion outside every topic, topics starting at or after the point move
                // right; for example, topic 3..8 with 2 characters typed at 0 becomes 5..10.
                topicList.forEachIndexed { index, selectedTopic ->
                    if (start <= selectedTopic.indexTriple.first) {
                        topicList[index].indexTriple = Triple(
                            selectedTopic.indexTriple.first + count,
                            selectedTopic.indexTriple.second + count,
                            selectedTopic.indexTriple.third
                        )
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Appends the chosen topic as a coloured "#name " span at the end of the active box and
     * records its range; a topic without an id is ignored.
     */
    private fun onTopicSelected(topicInfo: ConfigInfo.TopicInfo?) {
        topicInfo?.let { topic ->
            val topicId = topic.topicId
            if (!topicId.isNullOrBlank()) {
                val editText = if (isStepOne) etKeyword else etGenerated
                val text = editText.text
                val inputText = text.toString()
                // Drops a trailing hash character first, the one whose typing opened the picker
                // through the watcher.
                if (text.isNotEmpty() && PostUtils.isHashTag(inputText[inputText.length - 1])) {
                    text.delete(text.length - 1, text.length)
                }
                val topicString = "#${topic.topicName} "
                val spanText = SpannableString(topicString).apply {
                    setSpan(
                        ForegroundColorSpan(
                            Resource.getColor(UiR.color.ct_ai_warning)
                        ), 0, topicString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (isStepOne) {
                    // The appends below pass through the watcher before the topic is recorded;
                    // since they land after every existing topic, no range shifts.
                    var currentEndIndex = etKeyword.text.toString().length
                    if (!etKeyword.text.toString().isBlank()) {
                        // Non-blank text gets a full-width comma first, so the topic starts one
                        // later. Example: "abc" plus "#x " puts the comma at 3 and records 4..6
                        // with length 3.
                        etKeyword.append("，")
                        currentEndIndex++
                        etKeyword.append(spanText)
                    } else {
                        etKeyword.append(spanText)
                    }
                    selectedTopicList.add(
                        SelectedTopic(
                            topic = topic,
                            indexTriple = Triple(
                                currentEndIndex, currentEndIndex + topicString.length - 1,
                                topicString.length
                            )
                        )
                    )
                } else {
                    // No separator is added in step two.
                    var currentEndIndex = etGenerated.text.toString().length
                    etGenerated.append(spanText)
                    secondSelectedTopicList.add(
                        SelectedTopic(
                            topic = topic,
                            indexTriple = Triple(
                                currentEndIndex, currentEndIndex + topicString.length - 1,
                                topicString.length
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * With the button disabled, a hint is shown for missing keywords or else a missing style;
     * otherwise the press is ignored.
     */
    private fun onPublishClick() {
        if (!enablePostButton) {
            if (isKeywordsEmpty()) {
                ToastUtils.showToast(Resource.getString(R.string.ai_error_keywords_tip))
            } else if (selectedStyle == null) {
                ToastUtils.showToast(Resource.getString(R.string.ai_error_style_tip))
            }
            return
        }
        // Only the step-two adapter is checked; in step one it is null and the check passes.
        if (picAdapterSecond?.isPicWHInvalid() == true) {
            ToastUtils.showToast(Resource.getString(R.string.pic_incorrect_size_tip))
            return
        }
        if (selectedPicSize < minPicSize) {
            ToastUtils.showToast(Resource.getString(R.string.min_pics_tip, "$minPicSize"))
            return
        }
        // The first enabled press moves to step two. isStepOne flips before initStepTwoView so the
        // new picture adapter is stored in the second slot and generation starts.
        if (isStepOne) {
            isStepOne = false
            groupStepOne.gone()
            groupStepTwo.visible()
            updateButtonStatus()
            initStepTwoView()
        } else {
            Logger.viewClick("Page_post", BlockEnum.AI_POST_FIND_RIGHT_NOW.block)
            publishAIPost()
        }
    }


    /**
     * Adds one card per style in list order, keeping styleViewHolder aligned with the style list.
     */
    fun initStyleViews() {
        PostUtils.getAIStyle()?.forEachIndexed { index, category ->
            createStyleItem(category, index)
        }
    }

    /**
     * Rebinds one card so its highlight matches curSelectedPosition; it expects a holder to exist
     * at that position.
     */
    private fun notifyItemChanged(position: Int) {
        PostUtils.getAIStyle()?.get(position)?.let {
            styleViewHolder[position].bindData(it, position)
        }
    }

    fun createStyleItem(item: PostTemplate.AICategory, position: Int) {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_ai_style, llStyle, false)
        val holder = StyleViewHolder(itemView).apply {
            bindData(item, position)
        }
        llStyle.addView(itemView)
        styleViewHolder.add(holder)
    }

    /**
     * Holds one style card. Subclassing RecyclerView.ViewHolder supplies itemView, though the
     * cards sit in a LinearLayout.
     */
    inner class StyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        private val ivContent: ImageView = itemView.findViewById(R.id.iv_content)
        private val ivMask: ImageView = itemView.findViewById(R.id.iv_mask)
        private val clRoot: ConstraintLayout = itemView.findViewById(R.id.cl_root)
        private val tvBubble: TextView = itemView.findViewById(R.id.bubble_text_tv)
        /**
         * Draws the card as highlighted when position equals curSelectedPosition and plain
         * otherwise, and replaces its click listener each time.
         */
        fun bindData(item: PostTemplate.AICategory, position: Int) {
            tvContent.text = item.name
            item.icon?.let { ivContent.load(it, transformation = CenterCrop()) }
            if (position != curSelectedPosition) {
                ivMask.gone()
                clRoot.setPadding(0, 0, 0, 0)
                tvBubble.gone()
            } else {
                ivMask.visible()
                clRoot.setPadding(margin2, margin2, margin2, margin2)
                // Anchor the bubble to the side of the screen the item sits on
                val constraintSet = ConstraintSet()
                constraintSet.clone(clRoot)
                val side = ViewPositionUtils.getSideOfScreen(itemView)
                if (side == ViewPositionUtils.ViewSide.LEFT) {
                    constraintSet.clear(tvBubble.id, ConstraintSet.END)
                    constraintSet.connect(tvBubble.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                    tvBubble.setBackgroundResource(R.drawable.ic_bg_style_popup_left)
                } else {
                    constraintSet.clear(tvBubble.id, ConstraintSet.START)
                    constraintSet.connect(tvBubble.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
                    tvBubble.setBackgroundResource(R.drawable.ic_bg_style_popup_right)
                }
                constraintSet.applyTo(clRoot)
                // The bubble's width is set to one randomly chosen line of the category's text
                // plus horizontal padding; with no texts, the bubble isn't shown.
                val textContent = item.bubbleTextList
                if (!textContent.isNullOrEmpty()) {
                    val tipText = getRandomText(textContent)
                    tvBubble.text = tipText
                    val width = tvBubble.calculateWidthForText(tipText)
                    val layoutParams = tvBubble.layoutParams
                    layoutParams.width = width + tvBubble.paddingLeft + tvBubble.paddingRight
                    tvBubble.layoutParams = layoutParams
                    tvBubble.visible()
                    // Keeps the bubble above the card's image and mask.
                    tvBubble.bringToFront()
                }
            }
            itemView.setOnClickListener {
                // A card partly off screen is scrolled into view: left-side cards bring their left
                // edge to the start, others scroll by their hidden width plus start margin.
                if (!ViewVisibilityUtil.isViewCompletelyVisible(itemView)) {
                    val side = ViewPositionUtils.getSideOfScreen(itemView)
                    if (side == ViewPositionUtils.ViewSide.LEFT) {
                        scStyle.smoothScrollTo(itemView.left, 0)
                    } else {
                        val unVisibleWidth = ViewVisibilityUtil.getViewUnVisibleWidth(itemView)
                        val startMargin = itemView.marginStart
                        scStyle.smoothScrollTo(unVisibleWidth + startMargin, 0)
                    }
                }
                tvBubble.visible()
                curSelectedPosition = position
                selectedStyle = item
                // Both branches recheck the button; changing cards also redraws the old one to
                // clear its highlight.
                if (curSelectedPosition != lastSelectedPosition) {
                    lastSelectedPosition?.let { notifyItemChanged(it) }
                    updateButtonStatus()
                } else {
                    updateButtonStatus()
                }
                // The new card is redrawn after the old one, then remembered as the last
                // selection.
                notifyItemChanged(position)
                lastSelectedPosition = curSelectedPosition
            }
        }

        /**
         * Picks a uniformly random entry; bindData only calls this with a non-empty list.
         */
        fun getRandomText(textList: List<String>): String {
            return textList[textList.indices.random(Random)]
        }
    }

    /**
     * Bound in initView.
     */
    private lateinit var scStyle: HorizontalScrollView
    /**
     * Rebuilds the chip row from PostUtils.aiKeywords. Each chip handles raw touches: a press
     * highlights it and appends its keyword, a release restores the plain look, and returning true
     * consumes both events.
     */
    fun initKeywordsView() {
        flowLayout.removeAllViews()
        PostUtils.aiKeywords.forEach {
            val itemView = inflater.inflate(R.layout.item_ai_keyword, flowLayout, false).apply {
                findViewById<TextView>(R.id.tv_keyword).text = it
                setOnTouchListener { _, event ->
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            curSelectedView = this
                            updateKeywordStatus(this, it, true)
                            return@setOnTouchListener true
                        }
                        MotionEvent.ACTION_UP -> {
                            updateKeywordStatus(this, it, false)
                            return@setOnTouchListener true
                        }
                    }
                    return@setOnTouchListener false
                }
            }
            flowLayout.addView(itemView)
        }
    }

    fun updateKeywordStatus(itemView: View, keyword: String, isPressed: Boolean) {
        val tvKeyword = itemView.findViewById<TextView>(R.id.tv_keyword)
        val groupStar = itemView.findViewById<Group>(R.id.group_star)
        if (isPressed) {
            groupStar.visible()
            tvKeyword.background = Resource.getDrawable(R.drawable.bg_ai_keyword_enable)
            PostUtils.setTextGradient(
                tvKeyword,
                keyword,
                Resource.getColor(UiR.color.cb_ai_keyword_start),
                Resource.getColor(UiR.color.cb_ai_keyword_center),
                Resource.getColor(UiR.color.cb_ai_keyword_end)
            )
            // The keyword is appended on every press, so repeated taps add it again.
            fillEditText(keyword)
        } else {
            tvKeyword.background = Resource.getDrawable(R.drawable.bg_ai_keyword_disable)
            groupStar.gone()
            // Clearing the shader removes the gradient set on press before the plain colour is
            // applied.
            tvKeyword.paint.shader = null
            tvKeyword.setTextColor(Resource.getColor(UiR.color.ct_ai_keyword_tip))
        }
    }

    fun registerTextWatcher() {
        etKeyword.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = etKeyword.text
                val inputText = text.toString()
                // Typing a hash as the last character opens the topic picker.
                if (inputText.isNotEmpty() && PostUtils.isHashTag(inputText.last())) {
                    onParticipateTopicClick()
                }
                // Only pure deletions and pure insertions update topic ranges; a replacement,
                // where both before and count are non-zero, does neither.
                if (before > 0 && count == 0) {
                    onCharDeleted(start, before)
                }
                if (before == 0 && count > 0) {
                    onCharAdded(start, count)
                }
                // Truncates to the cap. setText re-enters this watcher, and the caret goes back to
                // its old end clamped to the new length; for example, 57 characters with the caret
                // at 57 become 55 with the caret at 55.
                if (text.length > MAX_INPUT_COUNT) {
                    val endIndex = Selection.getSelectionEnd(text)
                    val newText = text.toString().substring(0, MAX_INPUT_COUNT)
                    etKeyword.setText(newText)
                    val editable = etKeyword.text
                    var newPosition = if (endIndex > editable.length) editable.length else endIndex
                    Selection.setSelection(editable, newPosition)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The counter is capped at MAX_INPUT_COUNT and hidden for empty text.
                val inputCount = s?.length?.let { if (it >= MAX_INPUT_COUNT) MAX_INPUT_COUNT else it }
                if (inputCount != null && inputCount > 0) {
                    tvTextCount.visible()
                    tvTextCount.text = Resource.getString(R.string.ai_input_text_count, inputCount.toString())
                } else {
                    tvTextCount.gone()
                }
                updateButtonStatus()
            }
        })
        // The generated box has the same topic handling but no length cap, and it writes into the
        // same counter view.
        etGenerated.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val inputText = etGenerated.text.toString()
                if (inputText.isNotEmpty() && PostUtils.isHashTag(inputText.last())) {
                    onParticipateTopicClick()
                }
                if (before > 0 && count == 0) {
                    onCharDeleted(start, before)
                }
                if (before == 0 && count > 0) {
                    onCharAdded(start, count)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val inputCount = s?.length?.let { if (it >= MAX_INPUT_COUNT) MAX_INPUT_COUNT else it }

                if (inputCount != null && inputCount > 0) {
                    tvTextCount.visible()
                    tvTextCount.text = Resource.getString(R.string.ai_input_text_count, inputCount.toString())
                } else {
                    tvTextCount.gone()
                }
                updateButtonStatus()
            }

        })
    }

    /**
     * Opens the picker in a main-thread coroutine; an empty result changes nothing. Files rejected
     * by verifyAndCompressFile are dropped, and selectedMediaFiles is set to only the new files.
     * The first pick replaces the adapter data and later picks append to it.
     */
    fun toSelectMediaFiles(max: Int, context: Context) {
        context.launch(Dispatchers.Main) {
            val picAdapter = if (isStepOne) picAdapterFirst else picAdapterSecond
            val pathList = PostUtils.openCameraAndGallery(max, context, true)
            if (pathList.isEmpty()) {
                return@launch
            }
            selectedMediaFiles.clear()
            val mediaFiles = pathList.mapNotNull {
                PhotoSelector.verifyAndCompressFile(context, it, true)
            }
            selectedMediaFiles.addAll(mediaFiles)
            if (selectedPicSize == 0) {
                picAdapter?.setData(mediaFiles)
            } else {
                picAdapter?.addData(mediaFiles)
            }
        }
    }

    /**
     * Copies selectedMediaFiles into the adapter of the current step; with nothing selected the
     * adapter keeps what it has.
     */
    fun updatePicRecyclerView() {
        if (selectedPicSize > 0) {
            if (isStepOne) {
                picAdapterFirst?.setData(selectedMediaFiles)
            } else {
                picAdapterSecond?.setData(selectedMediaFiles)
            }
        }
    }

    /**
     * Step one is enabled when keyword text remains besides topics and a style is chosen. Step two
     * is enabled once generation is done and at least minPicSize pictures are selected, with an
     * icon matching that state.
     */
    fun updateButtonStatus() {
        val buttonEnable: Boolean
        if (isStepOne) {
            btnPost.setButtonIcon(null)
            btnPost.setButtonText(Resource.getString(R.string.ai_generate_content))
            buttonEnable = !isKeywordsEmpty() && selectedStyle != null
        } else {
            btnPost.setButtonText(Resource.getString(R.string.immediate_post))
            if (generateSuccess && selectedPicSize >= minPicSize) {
                btnPost.setButtonIcon(R.drawable.ic_ai_post_enable)
                buttonEnable = true
            } else {
                btnPost.setButtonIcon(R.drawable.ic_ai_post_disable)
                buttonEnable = false
            }
        }
        btnPost.setEnable(buttonEnable)
        enablePostButton = buttonEnable
    }

    /**
     * Separates entries with a full-width comma, so "a" followed by "b" gives "a，b". The append
     * goes through the watcher, so topic ranges and the length cap still apply.
     */
    fun fillEditText(keyword: String) {
        if (etKeyword.text.toString().isBlank()) {
            etKeyword.append(keyword)
        } else {
            etKeyword.append("，".plus(keyword))
        }
    }

    /**
     * Subtracts all topic text, plus one separator for each topic after the first, from the box
     * length; zero or less means only topics remain. Example: "#x ，#y " is 7 characters, minus 3 +
     * 3 + 1, which leaves 0 and counts as empty.
     */
    fun isKeywordsEmpty(): Boolean {
        val inputText = etKeyword.text.toString()
        val topicTextLength = if (selectedTopicList.isNotEmpty()) selectedTopicList.size - 1 else 0
        val resultText =
            inputText.length - (selectedTopicList.sumOf { it.indexTriple.third } + topicTextLength)
        return resultText <= 0
    }

    /**
     * Normalises the generated text and its topic list through PostUtils, builds the request,
     * leaves the screen, and then publishes. In both modes the navigation happens before the
     * publish call.
     */
    fun publishAIPost() {
        try {
            if (isKeywordsEmpty() || selectedStyle == null) return

            val generatedText = etGenerated.text.toString()

            val postContent = PostUtils.handleLineBreakAndSpace(
                generatedText, PostUtils.handleQuotationMark(generatedText, secondSelectedTopicList).toMutableList()
            )
            secondSelectedTopicList.clear()
            secondSelectedTopicList.addAll(postContent)

            val request = AIPostRequest(
                1,
                9L,
                null,
                extractKeywords(),
                selectedStyle!!.id!!,
                selectedStyle!!.name,
                "其他 " + Resource.getString(R.string.post_title_separator) + " ",
                generatedText.removeLineBreakAndSpace(),
                null,
                SchoolUtils.getCampusId()?.toLongOrNull(),
                9L,
                JSON.toJSONString(PostUtils.transformTopicRequest(postContent.toMutableList())),
                cbSameSchool.isChecked,
                publishConfig?.serverExtra
            )

            val localRequest = AIPostLocalRequest(request).apply {
                // Each file gets its list position as its index, and at most the first nine are
                // sent.
                selectedMediaFiles.forEachIndexed { index, mediaFile ->
                    mediaFile.index = index
                }
                mediaFiles = if (selectedMediaFiles.size <= 9) selectedMediaFiles else {
                    selectedMediaFiles.subList(0, 9)
                }
            }

            val activity = context as? BaseActivity

            if (backToMainPage) {
                PostUtils.backToMainPage(context)
            } else {
                activity?.finish()
            }

            // Async mode hands the request to AsyncPublishHelper; sync mode starts a coroutine
            // only when no earlier one is still running.
            if (!syncMode) {
                AsyncPublishHelper.publishPost(PublishType.AI_POST, localRequest)
            } else if (publishJob == null || publishJob!!.isCompleted || publishJob!!.isCancelled) {
                publishJob = activity?.launch(Dispatchers.Main) {
                    PublishAIPost(activity, localRequest, this@AIPostView)
                }
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Any result whose success value doesn't read as true, including a null result, marks failure.
     * On success the post id goes back to the web caller through the activity's intent.
     */
    private suspend fun PublishAIPost(activity: BaseActivity, request: AIPostLocalRequest, view: AIPostView) {
        val result = com.tmall.campus.community.publish.SyncPublishHelper.publishPost(PublishType.AI_POST, request)
        view.hasFailed = result?.success?.toBoolean() != true
        if (!view.hasFailed) WVCallbackManager.callbackSuccess(activity.intent, org.json.JSONObject().put("postId", result?.postId))
    }

    /**
     * Removes topic text from the keyword box, going from the last topic backwards so earlier
     * ranges stay valid, along with the comma just before each topic. Example: "ab，#x " with topic
     * 3..5 becomes "ab，" and then "ab". Returns an empty string if anything throws.
     */
    fun extractKeywords(): String {
        return try {
            val inputText = etKeyword.text
            val input = StringBuilder(inputText)
            if (selectedTopicList.isNotEmpty()) {
                selectedTopicList.sortedByDescending { it.indexTriple.first }.forEach {
                    input.delete(it.indexTriple.first, it.indexTriple.second + 1)
                    val index = it.indexTriple.first - 1
                    if (index > 0 && input[index] == '，') {
                        input.deleteCharAt(index)
                    }
                }
            }
            input.toString()
        } catch (e: Exception) {
            Log.d(TAG, "extractKeywords: error: $e ${e.message}")
            ""
        }
    }

    /**
     * Step one closes at once. Step two asks first, and on confirm resets to an empty step one
     * before closing.
     */
    fun onCloseClick() {
        if (isStepOne) {
            onCloseClick?.invoke()
        } else {
            showWarmTips(
                content = Resource.getString(R.string.ai_withdraw_tip)
            ) { confirmed ->
                if (confirmed) {
                    exitAIMode()
                    onCloseClick?.invoke()
                }
            }
        }
    }

    /**
     * The topic copy must come before generation, because appendAITopics writes new ranges into
     * secondSelectedTopicList at the step-one indexes.
     */
    fun initStepTwoView() {
        initAIWarmTip()
        initKeyWordText()
        initSecondTopicMap()
        initPicRecyclerView(context, rvMediaFilesSecond)
        startWork()
        initStepTwoListener()
    }

    /**
     * Builds a new SelectedTopic for each topic, so reassigning ranges in step two leaves step-one
     * ranges unchanged.
     */
    fun initSecondTopicMap() {
        secondSelectedTopicList.clear()
        secondSelectedTopicList.addAll(selectedTopicList.map { SelectedTopic(topic = it.topic, indexTriple = it.indexTriple) })
    }

    /**
     * Makes a fixed slice, counted back from the end of the warning string, clickable; tapping it
     * opens the feedback page without an underline.
     */
    fun initAIWarmTip() {
        val text = Resource.getString(R.string.ai_post_warning)
        val spannableStringBuilder = SpannableStringBuilder(text)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebViewUrl(context, LocalUrlConfig.getFeedbackUrl())
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Resource.getColor(UiR.color.ct_ai_warning)
                ds.isUnderlineText = false
            }
        }
        spannableStringBuilder.setSpan(clickableSpan, text.length - 9, text.length - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvWarning.text = spannableStringBuilder
        // LinkMovementMethod is needed for the clickable span to receive taps.
        tvWarning.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Shows the raw keyword box text, topics included, after a prefix, drawn with a gradient.
     */
    fun initKeyWordText() {
        tvKeywords.text = StringBuilder(Resource.getString(R.string.ai_input))
            .append(etKeyword.text.toString())
        PostUtils.setTextGradient(
            tvKeywords,
            tvKeywords.text.toString(),
            Resource.getColor(UiR.color.ct_ai_keyword),
            Resource.getColor(UiR.color.cb_ai_keyword_center),
            Resource.getColor(UiR.color.cb_ai_keyword_end)
        )
    }

    /**
     * Regenerate clears success, disables the button and restarts streaming; modify-style asks
     * before going back to step one.
     */
    fun initStepTwoListener() {
        llRetry.setOnThrottleClickListener {
            Logger.viewClick("Page_post", BlockEnum.AI_POST_REGENERATE.block)
            retryTimes.set(0)
            generateSuccess = false
            updateButtonStatus()
            generateContent()
        }
        llWithDraw.setOnThrottleClickListener {
            Logger.viewClick("Page_post", BlockEnum.AI_POST_MODIFY_STYLE.block)
            showWarmTips(
                content = Resource.getString(R.string.ai_modify_style_tip),
                action = { confirmed ->
                    if (confirmed) {
                        backToStepOne()
                    }
                }
            )
        }
    }

    /**
     * Clears the generated text and step-two topics, cancels streaming and shows step one again.
     * The keyword text, step-one topics and style stay, and step one's picture list is refilled
     * from selectedMediaFiles.
     */
    fun backToStepOne() {
        etGenerated.setText("")
        groupStepOne.visible()
        groupStepTwo.gone()
        tvWarning.gone()
        isStepOne = true
        secondSelectedTopicList.clear()
        if (generateJob?.isActive == true || generateJob?.isCancelled != true) {
            generateJob?.cancel()
        }
        updateButtonStatus()
        updatePicRecyclerView()
    }

    /**
     * Does nothing without a FragmentActivity. The action receives the dialog's dismiss result,
     * which callers read as confirmed or not.
     */
    fun showWarmTips(
        title: String? = Resource.getString(R.string.ai_common_title),
        content: String?,
        negativeText: String? = Resource.getString(UiR.string.dialog_cancel_title),
        gravity: Int = Gravity.START,
        action: ((Boolean) -> Unit)? = null
    ) {
        val activity = context as? FragmentActivity ?: return
        NormalConfirmDialog.newInstance(
            title,
            content,
            Resource.getString(UiR.string.confirm),
            negativeText
        )
            .apply {
                setContentGravity(gravity)
                setOnDismissListener {
                    action?.invoke(it)
                }
            }
            .show(activity.supportFragmentManager, null)
    }

    private fun startWork() {
        retryTimes.set(0)
        generateContent()
    }

    /**
     * Does nothing while a stream is running. Otherwise it clears the generated box, hides the
     * step-two controls and shows the animation while the flow is collected; the finally block
     * hides it whether the flow ends, fails or is cancelled.
     */
    fun generateContent() {
        if (generateJob?.isActive == true && generateJob?.isCancelled != true) return
        generateSuccess = false
        pagAIGenerating.apply {
            setPath(PAG_AI_GENERATING)
            setRepeatCount(0)
            visible()
            safePlay()
        }
        etGenerated.setText("")
        etGenerated.gone()
        llRetry.gone()
        llWithDraw.gone()
        tvWarning.gone()
        generateJob = context.launch(Dispatchers.Main) {
            try {
                // Only the null check uses the combined prompt; the generator receives the
                // extracted keywords and the style name.
                if (combinePrompt() != null) {
                    AIPostGenerator.generateAIPost(extractKeywords(), selectedStyle?.name ?: "").collect {
                        showAIGeneratedContent(it)
                    }
                }
            } finally {
                pagAIGenerating.stop()
                pagAIGenerating.gone()
            }
        }
    }

    /**
     * Fills the prompt template: the name matching the keywords resource becomes
     * extractKeywords(), the name matching the category resource becomes the style value, and any
     * other name stays as written. Returns null if substitution throws.
     */
    fun combinePrompt(): String? {
        val aiPrompt = PostUtils.getAIPrompt(9L)
        val regex = Regex(STYLE_PATTERN)
        // The random blind box style prompts with its own value instead of its name
        val aiCategory = if (selectedStyle?.name == Resource.getString(R.string.ai_random_blind_box)) {
            selectedStyle?.promptValue ?: ""
        } else {
            selectedStyle?.name ?: ""
        }
        return try {
            regex.replace(aiPrompt) { matchResult ->
                val field = matchResult.groupValues[1]
                when {
                    field == Resource.getString(R.string.ai_keywords) -> extractKeywords()
                    field == Resource.getString(R.string.ai_category) -> aiCategory
                    else -> matchResult.value
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Appends each streamed chunk while the box is disabled; a chunk without content is skipped.
     * The done chunk re-enables the box, stops the stream, shows the retry, withdraw and warning
     * controls, marks success and appends topics.
     */
    fun showAIGeneratedContent(aiChunkInfo: AIChunkInfo?) {
        if (aiChunkInfo?.content == null) return
        retryTimes.set(0)
        with(etGenerated) {
            isEnabled = false
            visible()
            append(aiChunkInfo.content)
            if (aiChunkInfo.done == true) {
                isEnabled = true
                requestFocus()
                // Cancelling from inside the collector ends the flow, which runs generateContent's
                // finally block.
                generateJob?.cancel()
                llWithDraw.visible()
                llRetry.visible()
                tvWarning.visible()
                generateSuccess = true
                appendAITopics()
                updateButtonStatus()
            }
        }
    }

    /**
     * Rebuilds the topic list through PostUtils.handleQuotationMark and strips quotes at both ends
     * of the text. It then appends each step-one topic as a coloured span and writes its range
     * into the same index of the rebuilt list, so that list needs at least as many entries as
     * selectedTopicList.
     */
    fun appendAITopics() {
        val text = etGenerated.text.toString()
        val topicContent = PostUtils.handleQuotationMark(text, secondSelectedTopicList)
        secondSelectedTopicList.clear()
        secondSelectedTopicList = topicContent.toMutableList()
        // When both the old and new text are non-empty, the watcher sees a replacement and shifts
        // no range.
        etGenerated.setText(text.removeBothEndsQuotation())
        selectedTopicList.forEachIndexed { index, selectedTopic ->
            val topic = selectedTopic.topic
            val topicId = topic.topicId
            if (!topicId.isNullOrBlank()) {
                val topicString = "#${topic.topicName} "
                val spanText = SpannableString(topicString).apply {
                    setSpan(
                        ForegroundColorSpan(Resource.getColor(UiR.color.ct_ai_warning)),
                        0,
                        topicString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // The range starts at the current end; for example, with 20 characters, "#x " is
                // recorded as 20..22 with length 3.
                val currentEndIndex = etGenerated.text.toString().length
                etGenerated.append(spanText)
                secondSelectedTopicList[index].indexTriple =
                    Triple(currentEndIndex, currentEndIndex + topicString.length - 1, topicString.length)
            }
        }
        // Leaves the caret after the last topic.
        etGenerated.setSelection(etGenerated.text.length)
    }

    /**
     * Offers a centred dialog with only a confirm label set; confirming returns to step one.
     */
    fun showAIGenerateFailed() {
        retryTimes.set(0)
        showWarmTips(
            title = Resource.getString(R.string.ai_failed_generate),
            content = Resource.getString(R.string.ai_common_error_tip),
            negativeText = null,
            gravity = Gravity.CENTER
        ) { confirmed ->
            if (confirmed) {
                backToStepOne()
            }
        }
    }

    /**
     * Resets to an empty step one; clearing the keyword box goes through the watcher like any
     * other deletion.
     */
    fun exitAIMode() {
        backToStepOne()
        etKeyword.setText("")
        etKeyword.clearFocus()
        etGenerated.clearFocus()
    }

    /**
     * Ignored while this view is hidden; otherwise focuses the box of the current step.
     */
    override fun keyBoardShow(height: Int) {
        if (visibility != View.VISIBLE) return
        if (isStepOne) {
            etKeyword.requestFocus()
        } else {
            etGenerated.requestFocus()
        }
    }

    /**
     * Ignored while hidden; otherwise both boxes lose focus.
     */
    override fun keyBoardHide(height: Int) {
        if (visibility != View.VISIBLE) return
        etKeyword.clearFocus()
        etGenerated.clearFocus()
    }

    /**
     * Cancels any sync publish and reports to the web caller: PUBLISH_FAILED when the last sync
     * publish failed, otherwise USER_CANCEL.
     */
    fun onBackPressed() {
        publishJob?.cancel()
        val activity = context as? AppCompatActivity
        if (hasFailed) {
            activity?.intent?.let {
                WVCallbackManager.callbackError(it, "HY_FAILED", null, "PUBLISH_FAILED")
            }
        } else {
            activity?.intent?.let {
                WVCallbackManager.callbackError(it, "HY_FAILED", null, "USER_CANCEL")
            }
        }
    }

    /**
     * Suspends until the back press is settled. Step one resumes true at once; step two shows the
     * withdraw dialog and resumes with its answer, resetting and closing first on confirm.
     */
    suspend fun isBackPressedConfirmed() = suspendCancellableCoroutine<Boolean> { continuation ->
        if (!isStepOne) {
            showWarmTips(
                content = Resource.getString(R.string.ai_withdraw_tip),
                action = { result ->
                    if (result) {
                        exitAIMode()
                        onCloseClick?.invoke()
                        continuation.safeResume(true)
                    } else {
                        continuation.safeResume(false)
                    }
                }
            )
        } else {
            continuation.safeResume(true)
        }
    }

}
