/*
 * Runs a chat-style photo question screen: an image from the launching intent or typed text
 * becomes a question message, and the answer streamed from PhotoSolveViewModel fills an answer
 * message in the RecyclerView. startWork and onNewIntent read the image extras into the view
 * model, and saveQuestionAndStartAsk inserts and saves the question. startAsk then adds an answer
 * message and collects viewModel.sendMessage, growing that message chunk by chunk.
 * viewModel.isThinking controls the send button and the spinner, and viewModel.turnOn, cleared by
 * the stop tap or by leaving for the scanner, ends a running answer early. Every insert relies on
 * the EMPTY item that initView adds as the last list entry.
 */
package com.tmall.campus.messager.photosolve

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.tmall.campus.imageloader.load
import com.tmall.campus.messager.R
import com.tmall.campus.messager.photosolve.bean.MessageStatus
import com.tmall.campus.messager.photosolve.bean.PhotoSolveMessage
import com.tmall.campus.messager.photosolve.bean.Role
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.QuickAdapterHelper
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.utils.ClipboardUtil
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.ViewPositionUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.scrollToBottom
import com.tmall.campus.utils.extensions.smoothScrollToBottom
import com.tmall.campus.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Registered under this DRouter path so it can be opened by path as well as by the direct intent
 * used elsewhere.
 */
@Router(path = "/photoSolve/page")
class PhotoSolveActivity : BaseActivity(), SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    companion object {
        const val TAG = "PhotoSolveActivity"
    }

    /**
     * Assigned in initView; the clear button and dispatchTouchEvent use it to hide the keyboard.
     */
    private lateinit var keyboardHelper: SoftKeyBoardHelper

    private val rv by lazy { findViewById<RecyclerView>(R.id.rv) }

    private val tvTakeMore by lazy { findViewById<View>(R.id.tv_take_one_more) }

    private val et by lazy { findViewById<EditText>(R.id.et) }

    private val ivLeft by lazy { findViewById<View>(R.id.iv_left) }

    private val ivSend by lazy { findViewById<ImageView>(R.id.iv_send) }

    private val flThinking by lazy { findViewById<View>(R.id.fl_thinking) }

    private val ivThinking by lazy { findViewById<ImageView>(R.id.iv_thinking) }

    private val titleBar by lazy { findViewById<CampusTitleBar>(R.id.title_bar) }

    private val llInput by lazy { findViewById<View>(R.id.ll_input) }

    private val llEt by lazy { findViewById<View>(R.id.ll_et) }

    private val ivThinkingBg by lazy { findViewById<ImageView>(R.id.iv_thinking_bg) }

    /**
     * ViewModelProvider(this) scopes the view model to this activity, so it outlives configuration
     * changes while the views are rebuilt.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[PhotoSolveViewModel::class.java]
    }

    private val adapter = PhotoSolveMessageAdapter()

    /**
     * Coroutine collecting the current answer stream; each startAsk replaces it.
     */
    private var thinkJob: Job? = null

    /**
     * Fires a timeout report five seconds after a send unless the first emitted chunk cancels it.
     */
    private var timeOutJob: Job? = null

    /**
     * The infinite spinner rotation, kept so it can be cancelled when thinking ends.
     */
    private var thinkingAnim: ObjectAnimator? = null

    /**
     * Upward scroll in pixels summed while an answer streams; once over 100 it sets isUserScroll,
     * which stops auto-scrolling.
     */
    private var totalScrolledDistance = 0

    private var isUserScroll = false

    /**
     * Send time in milliseconds; the reports turn the elapsed time into whole seconds by integer
     * division, so 4 999 ms reports "4".
     */
    private var sendMessageTime = 0L

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_solve
    }

    override fun getTrackPageName(): String {
        return "page_photosolve"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.getSampleList_2()
    }

    override fun initView() {
        titleBar.setRightIcon(R.drawable.ic_answer_records_black)
        titleBar.setOnRightClickListener {
            startActivity(Intent(this, PhotoSolveListActivity::class.java))
        }

        keyboardHelper = SoftKeyBoardHelper(this).apply {
            setListener(this@PhotoSolveActivity)
        }

        rv.layoutManager = LinearLayoutManager(this)
        // The RecyclerView gets the helper's wrapping adapter, while items are added to and read
        // from the inner adapter.
        val helper = QuickAdapterHelper.Builder(adapter).build()
        rv.adapter = helper.adapter

        // 在列表末尾添加一条空消息，新消息都插入到它之前
        adapter.add(
            PhotoSolveMessage(null, Role.EMPTY.value, null, null, null, null, null)
        )

        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The send button shows only when there is text and no answer is streaming; the input
            // background follows the line count.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    ivSend.gone()
                } else {
                    if (viewModel.isThinking.value == true) {
                        ivSend.gone()
                    } else {
                        ivSend.visible()
                    }
                }
                // Multi-line text gets the corner-8 background and single-line text the corner-50
                // one, re-checked on every edit.
                if (et.lineCount > 1) {
                    llEt.setBackgroundResource(R.drawable.bg_photo_solve_input_corner_8)
                } else {
                    llEt.setBackgroundResource(R.drawable.bg_photo_solve_input_corner_50)
                }
            }
        })

        // Clearing turnOn before opening the scanner makes the next collected chunk finish the
        // running answer.
        tvTakeMore.setOnThrottleClickListener {
            viewModel.turnOn = false
            DRouter.build("/tools/scan").putExtra("bootTab", "photoSolve")
                .start(this)
        }

        // Discards the draft and closes the keyboard, which also hides this button again through
        // keyBoardHide.
        ivLeft.setOnThrottleClickListener {
            et.setText(null)
            et.clearFocus()
            keyboardHelper.hideKeyboard(et.windowToken)
        }

        // Blank or whitespace-only input is ignored; the field is cleared before the question
        // message is built.
        ivSend.setOnThrottleClickListener {
            val content = et.text.toString()
            if (content.isBlank()) {
                return@setOnThrottleClickListener
            } else {
                et.setText(null)
                val message = viewModel.genQuestionMessage(content)
                saveQuestionAndStartAsk(message)
            }
        }

        // Stop tap: clearing turnOn makes the collector finish on its next chunk, and isThinking
        // false hides the spinner at once.
        flThinking.setOnThrottleClickListener {
            viewModel.turnOn = false
            viewModel.isThinking.postValue(false)
        }

        adapter.addOnItemChildClickListener(R.id.iv_copy) { _, _, position ->
            adapter.getItem(position)?.content?.let {
                ClipboardUtil.copyToClipboard(this, it)
                ToastUtils.showToast(getString(R.string.copied))
            }
        }

        // Ignored while an answer streams; otherwise it asks the answer's targetQuestion again
        // without inserting that question a second time.
        adapter.addOnItemChildClickListener(R.id.iv_retry) { _, _, position ->
            if (viewModel.isThinking.value == true) return@addOnItemChildClickListener
            adapter.getItem(position)?.targetQuestion?.let {
                startAsk(it)
            }
        }

        // Uses the tapped text as a new question, going through the same insert, save and ask path
        // as the send button.
        adapter.addOnItemChildClickListener(R.id.tv_re_ask) { _, view, _ ->
            if (viewModel.isThinking.value == true) return@addOnItemChildClickListener

            val content = (view as? TextView)?.text.toString()
            val message = viewModel.genQuestionMessage(content)
            saveQuestionAndStartAsk(message)
        }

        // The local file path is preferred over the image field; with neither, the tap does
        // nothing.
        adapter.addOnItemChildClickListener(R.id.iv) { _, _, position ->
            val url = adapter.getItem(position)?.localImagePath ?: adapter.getItem(position)?.image
            ?: return@addOnItemChildClickListener
            PhotoPreviewUtil.previewPicture(this, 0, listOf(url), false)
        }

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (viewModel.isThinking.value == true) {
                    // For example, dragging up 60 px and then 50 px while thinking gives 110,
                    // which is over 100 and pauses auto-scroll.
                    if (dy < 0) totalScrolledDistance += (-dy)
                    if (totalScrolledDistance > 100) isUserScroll = true
                } else {
                    totalScrolledDistance = 0
                    isUserScroll = false
                }

                val itemCount = adapter.itemCount
                val lastVisibleItem =
                    (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition()
                        ?: return
                // The last position is the EMPTY item, so reaching the true bottom clears the
                // scroll flag and resumes auto-scroll.
                if (lastVisibleItem == itemCount - 1) {
                    totalScrolledDistance = 0
                    isUserScroll = false
                }
            }
        })


        initObserver()
    }

    private fun initObserver() {
        viewModel.isThinking.observe(this) {
            if (it) {
                ivSend.gone()
                flThinking.visible()

                // One full turn per second, repeated until cancelled in the false branch.
                val animator = ObjectAnimator.ofFloat(ivThinking, "rotation", 0f, 360f)
                animator.duration = 1000L
                animator.interpolator = LinearInterpolator()
                animator.repeatCount = ValueAnimator.INFINITE
                animator.start()
                thinkingAnim = animator

            } else {
                // Scroll tracking is reset so the next answer starts with auto-scroll on.
                isUserScroll = false
                totalScrolledDistance = 0

                flThinking.gone()

                if (!et.text.isNullOrBlank()) {
                    ivSend.visible()
                }

                thinkingAnim?.cancel()

                ivThinkingBg.load(R.drawable.bg_photo_solve)
            }
        }

        viewModel.sampleList.observe(this) {
            it ?: return@observe
            // A null list is skipped, so the adapter keeps its previous samples.
            adapter.sampleList = it
        }
    }

    /**
     * Missing extras become an empty string or 0; startWork treats an empty path or key as no
     * image to ask about.
     */
    override fun initData() {
        viewModel.localPath = intent.getStringExtra("path").orEmpty()
        viewModel.key = intent.getStringExtra("key").orEmpty()
        viewModel.width = intent.getIntExtra("width", 0)
        viewModel.height = intent.getIntExtra("height", 0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused activity takes the new image extras and asks about them right away.
        viewModel.localPath = intent?.getStringExtra("path").orEmpty()
        viewModel.key = intent?.getStringExtra("key").orEmpty()
        viewModel.width = intent?.getIntExtra("width", 0) ?: 0
        viewModel.height = intent?.getIntExtra("height", 0) ?: 0
        startWork()
    }

    override fun startWork() {
        // An image question is built only when both path and key are present.
        if (viewModel.localPath.isNotBlank() && viewModel.key.isNotBlank()) {
            val question = viewModel.genImageMessage()
            saveQuestionAndStartAsk(question)
        }
    }

    /**
     * Inserting at itemCount - 1 keeps EMPTY last: with [Q1, A1, EMPTY], count 3, the question
     * goes to index 2. With no items, the question is still saved and asked but never shown.
     */
    private fun saveQuestionAndStartAsk(question: PhotoSolveMessage) {
        if (adapter.itemCount > 0) {
            adapter.add(adapter.itemCount - 1, question)
        }
        viewModel.saveMessage(question)
        startAsk(question)
    }

    private fun startAsk(question: PhotoSolveMessage) {
        // The answer starts with empty content, which marks the first chunk below.
        val message = viewModel.genAnswerMessage("", question)
        if (adapter.itemCount > 0) {
            adapter.add(adapter.itemCount - 1, message)
        }
        sendMessageTime = System.currentTimeMillis()
        thinkJob = launch(Dispatchers.Main) {
            // 开始发起请求
            viewModel.sendMessage(question).collect {
                // Any emission, successful or not, cancels the timeout report.
                timeOutJob?.cancel()

                if (it.isSuccess) {
                    // The first non-blank reply replaces the empty content and reports the time to
                    // first response; later chunks are appended.
                    message.status = MessageStatus.THINKING
                    if (message.content.isNullOrBlank()) {
                        message.content = it.content

                        // 第一次回复时埋点
                        PhotoSolveTracker.reportInfo(
                            "firstResponse",
                            ((System.currentTimeMillis() - sendMessageTime) / 1000).toString(),
                            question.toString(),
                            it.content
                        )
                    } else {
                        message.content += it.content
                    }


                } else {
                    message.status = MessageStatus.FAIL
                }

                // 回复完成或被停止时更改状态
                if (it.done || !viewModel.turnOn) {
                    if (!message.saved) {
                        if (!message.content.isNullOrBlank()) {
                            viewModel.saveMessage(message)
                            viewModel.apiCall?.cancel()
                            viewModel.isThinking.postValue(false)
                        }
                        message.saved = true
                        message.status = MessageStatus.DONE
                    }
                }

                // The answer is taken to sit just above EMPTY: with 5 items it is position 3. The
                // "update" payload lets the adapter refresh that item in part.
                if (adapter.itemCount > 1) {
                    adapter.notifyItemChanged(adapter.itemCount - 2, "update")
                }

                Logger.d(TAG, "collect: $it")

                // Follows the stream to the bottom unless the user has scrolled up more than 100
                // px.
                if (!isUserScroll) {
                    rv.smoothScrollToBottom()
                }
            }
        }

        // After 5 000 ms without a chunk, only a report is sent; the request itself keeps running.
        timeOutJob = launch(Dispatchers.Main) {
            delay(5 * 1000)
            PhotoSolveTracker.reportError(
                "timeout",
                ((System.currentTimeMillis() - sendMessageTime) / 1000).toString(),
                question.toString()
            )
        }
    }


    /**
     * A press outside the input bar clears focus and hides the keyboard; the event is still
     * dispatched normally in both cases.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(currentFocus, ev)) {
                et.clearFocus()
                keyboardHelper.hideKeyboard(et.windowToken)
            }
            return super.dispatchTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }


    /**
     * The result depends only on whether the touch falls inside llInput.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        return !ViewPositionUtils.isClickInView(llInput, event)
    }

    /**
     * While the keyboard is open, the clear button replaces "take one more", and the list jumps to
     * the bottom so the latest messages stay in view.
     */
    override fun keyBoardShow(height: Int) {
        tvTakeMore.gone()
        ivLeft.visible()
        rv.scrollToBottom()
    }

    override fun keyBoardHide(height: Int) {
        tvTakeMore.visible()
        ivLeft.gone()
    }

}
