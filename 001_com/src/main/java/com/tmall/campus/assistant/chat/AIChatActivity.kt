/*
 * Runs the AI assistant chat screen: it reads a session id and an optional first question from the
 * intent, shows history pages through a RecyclerView adapter wrapped with a leading load-more
 * header, and streams each answer from AIChatViewModel into the last list item. Sending appends
 * the question, then a THINKING answer after it, and a main-thread coroutine collects chunks,
 * merging text and cards into the answer's components and posting adapter refreshes. The scroll
 * listener, the stream collector and the back-to-bottom button share scroll state, which decides
 * whether new output scrolls the list down automatically.
 */
package com.tmall.campus.assistant.chat

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.base.view.ChatSendPanelView
import com.tmall.campus.assistant.chat.adapter.AIChatMessageAdapter
import com.tmall.campus.assistant.chat.bean.AICardViewComponent
import com.tmall.campus.assistant.chat.bean.AIChatChunkInfo
import com.tmall.campus.assistant.chat.bean.AIChatMessage
import com.tmall.campus.assistant.chat.bean.ChatMessage
import com.tmall.campus.assistant.chat.bean.MessageStatus
import com.tmall.campus.assistant.session.event.SessionDeleteEvent
import com.tmall.campus.assistant.session.interceptor.AISessionInterceptor
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.logger.Logger
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.chad.library.adapter4.loadState.leading.LeadingLoadStateAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.user.intercepter.LocalLoginInterceptor
import com.tmall.campus.utils.ClipboardUtil
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.ViewPositionUtils
import com.tmall.campus.utils.extensions.launch
import java.net.URLDecoder
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Requests for this path pass through the listed interceptors before the screen opens.
 */
@Router(
    path = "/aiassistant/chat",
    interceptor = [LocalLoginInterceptor::class, AISessionInterceptor::class]
)
class AIChatActivity : BaseActivity(), SoftKeyBoardHelper.OnSoftKeyBoardChangeListener,
    LeadingLoadStateAdapter.OnLeadingListener {

    private val chatRv: RecyclerView by lazy { findViewById(R.id.rv) }
    val chatSendPanel: ChatSendPanelView by lazy { findViewById(R.id.chat_send_panel) }
    val titleBar: CampusTitleBar by lazy { findViewById(R.id.title_bar) }
    val llBackBottom: View by lazy { findViewById(R.id.ll_back_bottom) }
    /**
     * Coroutine collecting the current answer stream, kept so that the stop button, a new intent
     * or a session deletion can cancel it.
     */
    private var thinkJob: Job? = null

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: AIChatMessageAdapter
    private lateinit var adapterHelper: QuickAdapterHelper
    private lateinit var keyboardHelper: SoftKeyBoardHelper
    private lateinit var viewModel: AIChatViewModel

    /**
     * True when the intent carried no session id; startWork then shows the guide instead of
     * fetching history.
     */
    private var isNeedCreateSession = true
    /**
     * Set once the net upward scroll reaches USER_SCROLL_THRESHOLD pixels; while it is set,
     * automatic scroll-to-bottom is skipped.
     */
    private var isUserScroll = false
    /**
     * Net upward scroll in pixels since the last reset: upward moves add to it, downward moves
     * subtract from it, and it never goes below zero.
     */
    private var totalScrolledDistance = 0
    /**
     * Time of the last real scroll-to-bottom, which smoothScrollToBottom uses to allow at most one
     * immediate scroll per SCROLL_BOTTOM_CTRL window.
     */
    private var lastScrollBottomTime = 0L
    /**
     * The one throttled scroll still queued on chatRv, kept so that a newer request or cleanStatus
     * can remove it.
     */
    private var pendingScrollRunnable: Runnable? = null
    private var fromPage: String? = null

    /**
     * adapter and viewModel are lateinit and assigned in initData, so initData must have run
     * before this, or the accesses below throw UninitializedPropertyAccessException.
     */
    override fun initView() {
        this.setLoadingBgColor(com.tmall.campus.ui.R.color.white)
        titleBar.apply {
            setRightIcon(R.drawable.ic_chat_history)
            setOnRightClickListener {
                Logger.viewClick(
                    getTrackPageName(),
                    BlockEnum.AI_CHAT_HISTORY.block,
                )
                DRouter.build("/ai/assistant/history").start(this@AIChatActivity)
            }
            setRightSecondIcon(R.drawable.ic_create_session)
            setOnRightSecondClickListener {
                // Asking for a new chat while the conversation is still empty does nothing.
                if (!hasMessage()) {
                    return@setOnRightSecondClickListener
                }

                Logger.viewClick(
                    getTrackPageName(),
                    BlockEnum.AI_START_NEW_CHAT.block,
                )
                DRouter.build("/aiassistant/chat").start(this@AIChatActivity)
            }
        }

        keyboardHelper = SoftKeyBoardHelper(this)
        keyboardHelper.setListener(this)

        // 初始化时隐藏返回底部按钮
        llBackBottom.gone()

        // Forces the jump even though isUserScroll is still set, then clears the scroll state so
        // that streaming output scrolls automatically again.
        llBackBottom.setOnClickListener {
            chatRv.stopScroll()
            onScrollToBottom(true)
            totalScrolledDistance = 0
            isUserScroll = false
            llBackBottom.gone()
        }

        layoutManager = LinearLayoutManager(this)
        chatRv.layoutManager = layoutManager

        totalScrolledDistance = 0
        chatRv.apply {
            // Removing earlier listeners leaves a single tracker, so scroll distances are not
            // counted twice.
            clearOnScrollListeners()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        if (this@AIChatActivity.adapter.itemCount > 0) {
                            // Example: scrolling up 200 px sets the total to 200 and shows the
                            // button; then scrolling down 80 px leaves 120, below the 150 px
                            // threshold, so the button hides and auto-scroll resumes.
                            if (dy < 0) {
                                totalScrolledDistance += abs(dy)
                            } else if (dy > 0) {
                                totalScrolledDistance = max(0, totalScrolledDistance - abs(dy))
                            }

                            // hasMessage checks the message list itself, not itemCount, before the
                            // button can appear.
                            isUserScroll =
                                totalScrolledDistance >= USER_SCROLL_THRESHOLD && hasMessage()
                            if (isUserScroll) {
                                llBackBottom.visible()
                            } else {
                                llBackBottom.gone()
                            }
                        }
                    }
                }
            })
        }

        chatSendPanel.onSendListener = { chatMessage ->
            onSendMessage(chatMessage)
        }

        // Cancels both the view model request and the local collector, then settles the last item
        // so it no longer shows as in progress.
        chatSendPanel.onStopClickListener = {
            viewModel.cancel()
            thinkJob?.cancel()
            thinkJob = null
            val lastItem = adapter.getItem(adapter.itemCount - 1)
            if (lastItem?.isAnswer == true) {
                // Last item is an incomplete AI message, set its status to DONE
                lastItem.status = MessageStatus.DONE
                // An answer stopped before any content arrived gets the thinkingStopped text and
                // the stopped flag, and the full refresh below renders them.
                if (lastItem.viewComponents.isNullOrEmpty()) {
                    // If no components, create a marker for thinking stopped
                    lastItem.viewComponents = mutableListOf(AICardViewComponent().apply { text = thinkingStopped })
                    lastItem.isStopped = true
                }
                updateLastItem("update_full")
            } else {
                // Just refresh the last item's UI
                updateLastItem("update_status")
            }
            chatSendPanel.hideStopLoading()
            chatSendPanel.setEnabled(true)
        }

        // copy to clipboard
        adapter.addOnItemChildClickListener(R.id.iv_copy) { _, _, position ->
            val message = adapter.getItem(position)?.viewComponents?.joinToString("\n") { it.text ?: "" }
            // Components with null text add empty lines to the joined copy; nothing is copied when
            // the joined result is empty.
            if (!message.isNullOrEmpty()) {
                ClipboardUtil.copyToClipboard(this, message)
                ToastUtils.showToast(getString(R.string.copied))
            }
        }

        // resend
        adapter.addOnItemChildClickListener(R.id.iv_retry) { _, _, position ->
            val aiMessage = adapter.getItem(position)
            if (aiMessage != null) {
                // use [targetQuestion] first; if it is null, fall back to the preceding item in the list.
                val question =
                    aiMessage.targetQuestion ?: adapter.getItem(position - 1) ?: return@addOnItemChildClickListener

                // The old answer is removed first; startAsk then appends the new answer at the end
                // of the list, not at this position.
                adapter.removeAt(position)

                onResend(question, position)
            }
        }

        adapter.onFollowUpQuestionClickListener = { question ->
            Logger.viewClick("page_ai_chat", BlockEnum.AI_FOLLOW_UP_QUESTIONS.block, UTDataUtil.getArgsData(null, question))
            val chatMessage = ChatMessage.createTextMessage(question)
            onSendMessage(chatMessage)
        }

        adapter.addOnItemChildClickListener(R.id.iv_content) { _, _, position ->
            val message = adapter.getItem(position) ?: return@addOnItemChildClickListener
            // The local image path is preferred over the remote URL when both exist.
            val targetPath = message.imageLocalPath ?: message.imageUrl ?: return@addOnItemChildClickListener
            PhotoPreviewUtil.previewPicture(this, 0, listOf(targetPath), false)
        }

        setupAdapterEmptyView()
        initObserver()
        // chatRv receives its adapter only here, after the listeners, the empty view and the
        // observers are attached.
        initAdapterHelper()
        initEvents()
    }

    fun initEvents() {
        LiveEventBus.on(SessionDeleteEvent::class.java).observe(this) { event ->
            if (viewModel.onSessionDeleted(event)) {
                // 当前会话在删除的列表中
                this.intent = Intent()
                // The empty intent drops the session id and initial-message extras that initData
                // and processInitMessage read, and cleanStatus stops the running stream before
                // initFlow restarts the screen.
                cleanStatus()
                initFlow()
            }
        }
    }

    fun onResend(targetQuestion: AIChatMessage, position: Int) {
        // The question is not added to the list again; only a fresh answer is appended after it is
        // marked for resend.
        targetQuestion.markResend()
        startAsk(targetQuestion)
    }

    fun setupAdapterEmptyView() {
        val guideView = AIChatGuideView(fromPage, this)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
        )
        guideView.layoutParams = params

        guideView.onSendMessage = { message, question ->
            Logger.viewClick(
                getTrackPageName(),
                BlockEnum.AI_RECOMMENDED_QUESTIONS.block,
                UTDataUtil.getArgsData(null, question),
            )
            onSendMessage(message)
        }

        // The guide is the adapter's empty-state view, but it starts disabled so it is not shown
        // before history is known; the messageList observer and startWork enable it.
        adapter.stateView = guideView
        adapter.isStateViewEnable = false
    }

    /** A card asked to send [text] (AGenUI sendMessage function); [extra] goes along as the message's extraInfo. */
    fun sendMessageFromCard(text: String, extra: String?) {
        saveQuestionAndStartAsk(viewModel.createTextMessage(text, extra))
    }

    fun onSendMessage(chatMessage: ChatMessage) {
        val text = chatMessage.text
        // An image message disables the panel before asking; a message with no image and null or
        // empty text is dropped without being sent.
        if (chatMessage.hasImage()) {
            chatSendPanel.setEnabled(false)
            saveQuestionAndStartAsk(
                viewModel.createImageMessage(
                    content = text,
                    imageUrl = chatMessage.imageOssKey,
                    localImagePath = chatMessage.imagePath,
                    width = chatMessage.imageWidth,
                    height = chatMessage.imageHeight,
                ),
            )
        } else if (!text.isNullOrEmpty()) {
            saveQuestionAndStartAsk(viewModel.createUserMessage(text))
        }
    }

    fun initObserver() {
        // Both branches clear the scroll tracking, so the start and the end of each answer both
        // resume auto-scroll to the bottom.
        viewModel.isOutputting.observe(this) { isOutputting ->
            if (isOutputting) {
                chatSendPanel.setEnabled(false)
                chatSendPanel.showStopLoading()
                // 开始输出时，重新启用自动滚动
                isUserScroll = false
                totalScrolledDistance = 0
            } else {
                isUserScroll = false
                totalScrolledDistance = 0
                chatSendPanel.setEnabled(true)
                chatSendPanel.hideStopLoading()
            }
        }

        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }

        viewModel.messageList.observe(this) { messages ->
            adapter.isStateViewEnable = true
            messages ?: return@observe
            if (adapter.items.isEmpty()) {
                // Initial load
                adapter.submitList(messages)
                // Only the first page forces a scroll to the bottom, posted so that it runs after
                // layout; older pages prepended at index 0 keep the current position.
                chatRv.post { onScrollToBottom(true) }
            } else {
                // Loading more: insert at the beginning of the list
                adapter.addAll(0, messages)
            }

            // Runs after every page, but it only looks at the last item, which prepending older
            // pages does not change.
            retryLatestMessageIfNeed()
        }

        viewModel.hasMoreLiveData.observe(this) { hasMore ->
            processLoadMoreHeaderState(hasMore)
        }
    }

    fun processLoadMoreHeaderState(hasMore: Boolean) {
        if (!hasMore) { // 没有更多数据
            // None removes the header, while NotLoading(false) marks more pages as available so
            // that the leading adapter can call onLoad.
            adapterHelper.leadingLoadState = LoadState.None
            return
        } else {
            adapterHelper.leadingLoadState = LoadState.NotLoading(false)
        }
    }

    fun initAdapterHelper() {
        // chatRv shows the helper's combined adapter, which places the load-more header before the
        // messages.
        adapterHelper = QuickAdapterHelper.Builder(adapter)
            .setLeadingLoadStateAdapter(this)
            .build()
        chatRv.adapter = adapterHelper.adapter
    }

    /**
     * If the most recent message is an unanswered question, appends a stopped answer after it.
     */
    fun retryLatestMessageIfNeed(): Boolean {
        // Posted so that the check sees the list after submitList or addAll has been applied; the
        // returned Boolean only says whether the runnable was queued.
        return chatRv.post {
            val lastItem = adapter.getItem(adapter.itemCount - 1)
            if (lastItem == null || lastItem.isAnswer) {
                return@post
            }

            // The placeholder is marked DONE and stopped, with the thinkingStopped text, so it
            // renders as a finished, stopped answer rather than one still running.
            val message = viewModel.createAssistantMessage("", lastItem)
            // 此处是初始化的时候从服务端拉取的结果，直接将其设置为DONE
            message.status = MessageStatus.DONE
            message.isStopped = true
            // Create a special marker component for stopped thinking
            message.viewComponents = mutableListOf(AICardViewComponent().apply { text = thinkingStopped })
            adapter.add(message)
        }
    }

    fun isCanAutoScrollToBottom(): Boolean {
        // Auto-scroll needs a non-empty list and no net upward scroll past the threshold.
        return !isUserScroll && adapter.itemCount > 0
    }

    fun hasMessage(): Boolean {
        return adapter.items.isNotEmpty()
    }

    fun smoothScrollToBottom() {
        if (!isCanAutoScrollToBottom()) {
            return
        }

        val curTime = System.currentTimeMillis()
        val delta = curTime - lastScrollBottomTime
        // Example: if the last scroll ran at t=0, a request at 150 ms posts at once; requests at
        // 30 and 60 ms each replace the queued runnable, so a single scroll runs about 100 ms
        // after the last of them and rechecks isCanAutoScrollToBottom then.
        if (delta > SCROLL_BOTTOM_CTRL) {
            chatRv.post { onScrollToBottom() }
        } else {
            pendingScrollRunnable?.let { chatRv.removeCallbacks(it) }
            val runnable = Runnable { onScrollToBottom() }
            chatRv.postDelayed(runnable, SCROLL_BOTTOM_CTRL)
            pendingScrollRunnable = runnable
        }
    }

    fun onScrollToBottom(isForce: Boolean = false) {
        if (!isForce && !isCanAutoScrollToBottom()) {
            return
        }

        // A large negative offset puts the item's top far above the viewport; LinearLayoutManager
        // then closes the gap at the end, so the bottom of the last item stays in view even when a
        // long answer is taller than the screen.
        this.layoutManager.scrollToPositionWithOffset(adapter.itemCount - 1, -99999)
        // The time is stamped only when a scroll actually happens, and the throttle measures from
        // that time.
        this.lastScrollBottomTime = System.currentTimeMillis()
    }

    override fun initData() {
        val sessionId = intent.getStringExtra(PARAM_SESSION_ID)
        // A missing or empty session id means a new conversation.
        isNeedCreateSession = sessionId.isNullOrEmpty()
        fromPage = intent.getStringExtra(PARAM_FROM_PAGE)

        viewModel = ViewModelProvider(this)[AIChatViewModel::class.java]
        // The ViewModel is scoped to this activity and can outlive a configuration change, so its
        // state is reset before the session id is bound.
        viewModel.reset()
        viewModel.bindSessionId(sessionId)

        adapter = AIChatMessageAdapter(this)

        // Any initial question in the intent is appended and sent while initData is still running.
        processInitMessage()
    }

    /**
     * 处理 Intent 中传递的消息
     */
    fun processInitMessage() {
        // Any exception, such as the IllegalArgumentException that URLDecoder throws on a
        // malformed percent escape, is logged and swallowed.
        try {
            val initialMessage = intent.getParcelableExtra<ChatMessage>(PARAM_INITIAL_MESSAGE)
            val initialText = intent.getStringExtra(PARAM_INITIAL_TEXT)

            // A passed ChatMessage takes priority over the text extra, and even a text-only
            // ChatMessage goes through createImageMessage with its image fields passed as they
            // are.
            if (initialMessage != null && (initialMessage.hasText() || initialMessage.hasImage())) {
                // 使用传入的 ChatMessage 对象
                val question = viewModel.createImageMessage(
                    initialMessage.text,
                    initialMessage.imageOssKey,
                    initialMessage.imagePath,
                    initialMessage.imageWidth,
                    initialMessage.imageHeight,
                )
                saveQuestionAndStartAsk(question)
            } else if (!initialText.isNullOrEmpty()) {
                // 使用文本参数
                val decodedText = URLDecoder.decode(initialText, "UTF-8")
                // If PARAM_EXTRA_INFO is missing, the extra info stays null and the initial text
                // question is still asked.
                val decodedParam = intent.getStringExtra(PARAM_EXTRA_INFO)?.let { URLDecoder.decode(it, "UTF-8") }
                // The decoded extra info is stored on the view model as well as attached to this
                // first question.
                viewModel.initializeExtraInfo = decodedParam
                val question = viewModel.createTextMessage(decodedText, decodedParam)
                saveQuestionAndStartAsk(question)
            }
        } catch (e: Exception) {
            AIChatLogger.e("processInitMessage error: ${e.message}")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return the new extras instead of the ones this
        // instance was created with.
        setIntent(intent)

        cleanStatus()
        initFlow()
    }

    fun cleanStatus() {
        // Stops the collector of the current answer and drops all scroll tracking, including a
        // queued throttled scroll, so the old stream stops updating the list.
        this.thinkJob?.cancel()
        this.thinkJob = null

        this.isUserScroll = false
        this.totalScrolledDistance = 0
        this.pendingScrollRunnable?.let {
            this.chatRv.removeCallbacks(it)
        }
        this.pendingScrollRunnable = null
        this.lastScrollBottomTime = 0
    }

    override fun startWork() {
        // With a session id the history is fetched; without one, the guide is enabled at once.
        if (!isNeedCreateSession) {
            viewModel.getChatDetail()
        } else {
            adapter.isStateViewEnable = true
        }
    }

    fun saveQuestionAndStartAsk(question: AIChatMessage) {
        addNewMessage(question)
        startAsk(question)
    }

    fun addNewMessage(question: AIChatMessage) {
        adapter.add(question)

        // Example: with three items after the add, index 1, the item that was last before this
        // add, gets an update_status refresh.
        if (adapter.itemCount >= 2) {
            // refresh the message before the newly added one
            adapter.notifyItemChanged(adapter.itemCount - 2, "update_status")
        }

        this.smoothScrollToBottom()
    }

    fun startAsk(question: AIChatMessage) {
        // The answer is appended in THINKING state before any chunk arrives, so it is the last
        // item, which updateLastItem targets.
        val answer = viewModel.createAssistantMessage("", question)
        answer.status = MessageStatus.THINKING
        addNewMessage(answer)

        // Collected on the main thread so that answer fields and adapter calls change on the UI
        // thread; the job is kept so it can be cancelled.
        thinkJob = launch(Dispatchers.Main) {
            viewModel.sendMessage(question).collect { chunk ->
                val payload = generateComponents(answer, chunk)

                // Example: an unsuccessful chunk gives FAIL at once, and a successful chunk that
                // is not done gives OUTPUTTING.
                val newStatus = if (!chunk.isSuccess) {
                    MessageStatus.FAIL
                } else if (chunk.done) {
                    // Finishing without any non-blank text component counts as a failure, even if
                    // the server reported success. This check includes the final chunk's content,
                    // which is merged above, before the status is chosen.
                    if (answer.viewComponents?.any { it.isText && !it.text?.trim().isNullOrEmpty() } == true) {
                        MessageStatus.DONE
                    } else {
                        MessageStatus.FAIL
                    }
                } else {
                    MessageStatus.OUTPUTTING
                }

                // The stored follow-up questions are replaced only when a chunk carries a
                // non-empty list, and null entries are dropped.
                val followUps = chunk.followUpQuestions
                if (!followUps.isNullOrEmpty()) {
                    answer.followUpQuestions = followUps.filterNotNull()
                }

                val hasStreamOutput = !chunk.cards.isNullOrEmpty() || chunk.content.trim().isNotEmpty()
                // A status change gets its own update_status refresh; content gets an extra
                // refresh only when generateComponents returned a payload.
                val updated = answer.status != newStatus
                answer.status = newStatus

                if (updated) {
                    updateLastItem("update_status")
                }

                // A null payload means text was appended to the existing text component; that text
                // reaches the screen through its streaming LiveData, not through an adapter
                // refresh.
                if (hasStreamOutput && payload != null && payload.isNotEmpty()) {
                    updateLastItem(payload)
                }

                if (updated || hasStreamOutput) {
                    smoothScrollToBottom()
                }
            }
        }
    }

    fun updateLastItem(payload: String): Boolean {
        // Posted so that the refresh runs after adapter changes queued earlier; the index is read
        // when the runnable runs, so it targets whichever item is last at that moment.
        return chatRv.post { adapter.notifyItemChanged(adapter.itemCount - 1, payload) }
    }

    fun generateComponents(answer: AIChatMessage, chunk: AIChatChunkInfo): String? {
        // The components are copied into a new mutable list that is set back on answer, so later
        // additions go into that list.
        var viewComponents: MutableList<AICardViewComponent> =
            answer.viewComponents?.toMutableList() ?: mutableListOf()
        answer.viewComponents = viewComponents
        val cards = chunk.cards
        if (!cards.isNullOrEmpty()) {
            viewComponents.addAll(cards.map { AICardViewComponent(cardInfo = it) })
        }

        // Emptiness is judged on the trimmed content, but the untrimmed chunk.content is what gets
        // appended, which keeps the spaces and newlines between chunks.
        val content = chunk.content.trim()
        if (content.isNotEmpty()) {
            val component = viewComponents.lastOrNull()
            // Example: components [text "Hel"] and a chunk with "lo" give "Hello" and a null
            // return; if the same chunk also carried a card, the card is now last, so a new text
            // component follows it.
            if (component?.isText == true) {
                // Reuse existing component to avoid emitting a new item to adapter
                val updatedText = component.text + chunk.content
                component.text = updatedText
                component.streaming.postValue(updatedText)
                return null
            }
            // Create new text component and add to answer
            val newTextComponent = AICardViewComponent().apply { text = chunk.content }
            newTextComponent.streaming.postValue(chunk.content)
            viewComponents.add(newTextComponent)
            return "update_full"
        }
        // Blank content that comes with new cards still needs a full refresh; blank content
        // without cards needs none.
        return if (!cards.isNullOrEmpty()) "update_full" else null
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only touch-downs outside the send panel and the back-to-bottom button close the
        // attachment selector and the keyboard; the event is still dispatched normally.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(currentFocus, ev)) {
                chatSendPanel.hideAttachmentSelectorIfVisible()
                chatSendPanel.hideKeyboard()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 是否应该隐藏键盘，点击输入面板和返回底部按钮之外的区域时隐藏键盘
     *
     * @param view  当前获取到焦点的View
     * @param event 触摸事件
     * @return true: 隐藏键盘 false：不隐藏键盘
     */
    private fun isShouldHideInput(view: View?, event: MotionEvent): Boolean {
        val utils = ViewPositionUtils
        return !utils.isClickInView(chatSendPanel, event) && !utils.isClickInView(llBackBottom, event)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_chat
    }

    override fun getTrackPageName(): String {
        return "page_ai_chat"
    }

    override fun keyBoardShow(height: Int) {
        // Keeps the newest message in view while the keyboard opens and lifts the back-to-bottom
        // button above the input.
        this.smoothScrollToBottom()
        adjustBackBottomButtonPosition(height)
    }

    override fun keyBoardHide(height: Int) {
        this.smoothScrollToBottom()
        adjustBackBottomButtonPosition(0)
        chatSendPanel.clearInputFocus()
    }

    /**
     * 调整返回底部按钮的位置，使其在键盘弹出时位于输入框上方
     * @param keyboardHeight 键盘高度，为0时恢复默认位置
     */
    fun adjustBackBottomButtonPosition(keyboardHeight: Int) {
        val layoutParams = llBackBottom.layoutParams as ConstraintLayout.LayoutParams
        // Keyboard shown: the bottom margin is dp_26 plus dp_76; keyboard hidden: dp_76 alone.
        if (keyboardHeight > 0) {
            // 键盘弹出时，将按钮移到输入框上方
            val basicMargin = resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_26)
            val extraMargin = resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_76)
            layoutParams.bottomMargin = basicMargin + extraMargin
        } else {
            // 键盘隐藏时，恢复默认位置
            layoutParams.bottomMargin = resources.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_76)
        }
        // Assigning layoutParams again makes the view apply the changed margin.
        llBackBottom.layoutParams = layoutParams
    }

    override fun onLoad() {
        viewModel.loadMore()
    }

    override fun isAllowLoading(): Boolean {
        // Loading more is refused while loading or while an answer streams; a null LiveData value
        // counts as idle.
        return (viewModel.isLoading.value != true && viewModel.isOutputting.value != true)
    }

    companion object {
        /**
         * Intent extra keys read in initData and processInitMessage; the text and extraInfo values
         * are URL-decoded after reading.
         */
        const val PARAM_SESSION_ID = "sessionId"
        const val PARAM_INITIAL_MESSAGE = "initialMessage"
        const val PARAM_INITIAL_TEXT = "text"
        const val PARAM_FROM_PAGE = "fromPage"
        const val PARAM_EXTRA_INFO = "extraInfo"

        const val SCROLL_BOTTOM_CTRL = 100L // 100ms 时间窗口
        const val USER_SCROLL_THRESHOLD = 150 // 往上滑动达到150px时认为是用户手动滑动

        /**
         * Resolved once, when the companion object is initialized, and used as the text of stopped
         * answers.
         */
        @JvmField
        val thinkingStopped = Resource.getString(R.string.thinking_stopped)
    }
}
