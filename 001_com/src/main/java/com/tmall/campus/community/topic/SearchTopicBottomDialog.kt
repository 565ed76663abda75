/*
 * Shows a bottom sheet that lists hot topics page by page, switches to search results while the
 * user types, and hands the chosen topic back through onItemSelected. initView wires the input and
 * list, then startWork registers LiveData observers and loads the first hot-topic page. Each text
 * change cancels the pending searchJob and starts a new one that searches after INTERNAL_TO_SEARCH
 * ms. viewModel.showHotTopic records which list is active, so paging and retries ask for the right
 * source. dismiss and onDestroy share dismissNotified so that onDismissListener fires once per
 * close.
 */
package com.tmall.campus.community.topic

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tmall.campus.community.R
import com.tmall.campus.community.post.config.ConfigInfo
import com.tmall.campus.community.topic.bean.HotTopic
import com.tmall.campus.community.topic.bean.PostHotTopic
import com.tmall.campus.community.topic.hot.HotTopicAdapter
import com.tmall.campus.community.topic.hot.HotTopicViewModel
import com.tmall.campus.logger.Logger
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.inputfilter.NoSpaceInputFilter
import com.tmall.campus.ui.isContainsTouchPoint
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Acts as its own trailing load listener for paging, its own row click listener for creating a
 * topic, and its own child click listener for picking a listed topic.
 */
class SearchTopicBottomDialog : BaseBottomDialog(),
    TrailingLoadStateAdapter.OnTrailingListener,
    BaseQuickAdapter.OnItemClickListener<PostHotTopic.LocalHotTopic>,
    BaseQuickAdapter.OnItemChildClickListener<PostHotTopic.LocalHotTopic> {

    companion object {
        /**
         * Debounce delay in milliseconds between the last keystroke and the search request.
         */
        const val INTERNAL_TO_SEARCH = 500L
        /**
         * Most characters the input accepts, enforced by the LengthFilter in initEt.
         */
        const val TOPIC_NAME_LENGTH = 21
    }

    /**
     * Scoped to this dialog, so every observer and load call below shares one page counter and
     * mode flag.
     */
    val viewModel: HotTopicViewModel by lazy {
        ViewModelProvider(this).get(HotTopicViewModel::class.java)
    }

    override fun getDialogLayoutId() = R.layout.dialog_search_topic_bottom

    var onDismissListener: (() -> Unit)? = null

    /**
     * Set by dismiss so that onDestroy does not call onDismissListener a second time.
     */
    private var dismissNotified = false

    lateinit var et: EditText
    lateinit var rv: RecyclerView
    lateinit var tvCancel: TextView

    /**
     * Holds the pending debounced search so that a newer keystroke or onDestroyView can cancel it.
     */
    var searchJob: Job? = null

    var onItemSelected: ((item: ConfigInfo.TopicInfo?) -> Unit)? = null

    private val adapter: HotTopicAdapter by lazy {
        HotTopicAdapter(true)
    }

    lateinit var adapterHelper: QuickAdapterHelper

    override fun initView(view: View) {
        et = view.findViewById(R.id.et)
        rv = view.findViewById(R.id.rv)
        tvCancel = view.findViewById(R.id.tv_cancel)

        initEt(view)
        initRv()
        tvCancel.setOnThrottleClickListener {
            dismiss()
        }
        startWork()
    }

    private fun initRv() {
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(context)
        adapter.setOnItemClickListener(this)
        adapter.addOnItemChildClickListener(R.id.tv_create, this)
        // The helper wraps adapter with a trailing load-state footer whose load and retry requests
        // reach onLoad and onFailRetry.
        adapterHelper = QuickAdapterHelper.Builder(adapter)
            .setTrailingLoadStateAdapter(this)
            .build()
        // This replaces the adapter set above, so the list shows the wrapped adapter, while the
        // click listeners stay on the inner one.
        rv.adapter = adapterHelper.adapter
    }

    /**
     * 初始化输入框事件
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initEt(view: View) {
        // A search key or Enter press only hides the keyboard; the search itself is driven by the
        // text watcher.
        et.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null
                        && event.action == KeyEvent.ACTION_DOWN
                        && event.keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                closeKeyboard()
                return@setOnEditorActionListener true
            }
            false
        }
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

                // Debounce: if "a" then "ab" are typed within 500 ms, the first job is cancelled
                // and only "ab" is searched.
                searchJob?.cancel()
                searchJob = launch {
                    delay(INTERNAL_TO_SEARCH)
                    performSearch(text.toString())
                }

                //点击输入区域之外的地方关闭键盘
                dialog?.window?.decorView?.setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            if (!view.isContainsTouchPoint(event)) {
                                closeKeyboard()
                                // Consuming the touch keeps it from reaching the window once the
                                // keyboard is closed.
                                return@setOnTouchListener true
                            }
                        }
                    }

                    false
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Limits the topic to TOPIC_NAME_LENGTH characters and also applies NoSpaceInputFilter.
        et.filters = arrayOf(NoSpaceInputFilter(), InputFilter.LengthFilter(TOPIC_NAME_LENGTH))
    }

    private fun startWork() {
        addObserver()
        launch {
            viewModel.showHotTopic = true
            viewModel.loadFirstTopicPage()
        }
    }


    private fun addObserver() {

        viewModel.hotTopicList.observe(viewLifecycleOwner) {
            if (it.isSuccessful) {
                it.data?.let { list ->
                    if (viewModel.curPage == 1) {
                        adapter.submitList(list)
                    } else {
                        adapter.addAll(list)
                    }
                }
            }
        }
        viewModel.searchTopicList.observe(viewLifecycleOwner) {
            if (it.isSuccessful) {
                // The keyword is read when results arrive, not when the request was made.
                val keyword = et.text.toString()
                it.data?.let { list: List<PostHotTopic.LocalHotTopic> ->
                    if (viewModel.curPage == 1
                        && !viewModel.showHotTopic
                        && list.getOrNull(0)?.topicName != keyword
                    ) {
                        val mutableList = list.toMutableList()
                        mutableList.add(
                            0,
                            viewModel.mapper.transform(
                                HotTopic(
                                    "创建话题",
                                    keyword
                                ), 0
                            )
                        )
                        adapter.submitList(mutableList)
                    } else {
                        if (viewModel.curPage == 1) {
                            adapter.submitList(list)
                        } else {
                            adapter.addAll(list)
                        }
                    }
                }
            }
        }
        viewModel.loadState.observe(this) {
            // Drives the footer, which in turn calls onLoad or onFailRetry.
            adapterHelper.trailingLoadState = it as LoadState
        }
        viewModel.postCreateTopic.observe(viewLifecycleOwner) { result ->
            if (result.isSuccessful) {
                val data = result.data ?: return@observe
                // Without both an id and a name, nothing is selected and the dialog stays open.
                if (data.topicId != null && data.topicName != null) {
                    onItemSelected?.invoke(data.run {
                        ConfigInfo.TopicInfo(topicId, topicName, true)
                    })
                    dismiss()
                }
            } else {
                // A failure that has no message shows no toast.
                ToastUtils.showToast(result.message ?: return@observe)
            }
        }
    }

    /**
     * 执行搜索
     */
    fun performSearch(query: String) {
        launch(Dispatchers.Main) {
            // Clearing the text returns to hot topics and restarts from page one.
            if (query.isEmpty()) {
                viewModel.showHotTopic = true
                viewModel.loadFirstTopicPage()
            } else {
                viewModel.showHotTopic = false
                viewModel.searchFirstPage(query)
            }
        }
    }

    override fun onClick(
        adapter: BaseQuickAdapter<PostHotTopic.LocalHotTopic, *>,
        view: View,
        position: Int
    ) {

        //没有条目、话题 id 为空，或点击了话题封面和创建话题，就不要返回给上一页
        adapter.items.getOrNull(position)?.let {
            // Rows whose topicId is null, "创建话题" or "话题封面", and positions with no item, return
            // without selecting anything.
            when (it.topicId) {
                null, "创建话题", "话题封面" -> return
            }
        } ?: return
        // The selected topic is passed back with its id and name, and the dialog closes.
        onItemSelected?.invoke(adapter.items.getOrNull(position)?.run {
            ConfigInfo.TopicInfo(topicId, topicName, true)
        })
        dismiss()
    }

    /**
     * 加载下一页
     */
    override fun onLoad() {
        // The next page follows the active mode, and a search uses the current input text.
        launch(Dispatchers.Main) {
            if (viewModel.showHotTopic) {
                viewModel.loadNextTopicPage()
            } else {
                viewModel.searchNextPage(et.text.toString())
            }
        }
    }

    /**
     * 重试
     */
    override fun onFailRetry() {
        // A retry asks for the next page in the same way as onLoad.
        launch(Dispatchers.Main) {
            if (viewModel.showHotTopic) {
                viewModel.loadNextTopicPage()
            } else {
                viewModel.searchNextPage(et.text.toString())
            }
        }
    }

    override fun onStart() {
        super.onStart()
        view?.let {
            // The sheet behavior is attached to the content view's parent, so this cast assumes
            // that the parent is a View.
            val parent = it.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // After layout, peekHeight is set to the screen height minus dp_100, matching the
            // window height set below.
            it.post {
                behavior.peekHeight = resources.displayMetrics.heightPixels -
                        Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_100).toInt()
            }
        }

        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.displayMetrics.heightPixels -
                    Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_100).toInt()
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a debounced search from running after the view has gone.
        searchJob?.cancel()
    }

    override fun initData() {
    }


    override fun canCancelableInSide() = true

    override fun isAllowLoading() = super.isAllowLoading()

    override fun onItemClick(
        adapter: BaseQuickAdapter<PostHotTopic.LocalHotTopic, *>,
        view: View,
        position: Int
    ) {
        val item = adapter.getItem(position)
        // Only the create row reacts here: it asks the view model to create a topic named after
        // the current input, and the postCreateTopic observer handles the result.
        if (item?.topicId == "创建话题") {
            launch {
                viewModel.createTopic(UserCenter.getUID(), et.text.toString())
                Logger.viewClick("Page_post", BlockEnum.CREATE_TOPIC.block)
            }
        }
    }

    /**
     * The callback runs before the keyboard is closed and the dialog is dismissed. onDestroy
     * invokes it only when dismiss has not already done so.
     */
    override fun dismiss() {
        dismissNotified = true
        onDismissListener?.invoke()
        closeKeyboard()
        super.dismiss()
    }

    /**
     * 关闭键盘
     */
    fun closeKeyboard() {
        // When the dialog has no context, imm is null and nothing happens.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onDestroy() {
        // Covers a destroy that was not preceded by dismiss, then clears the flag for the next
        // show.
        if (!dismissNotified) onDismissListener?.invoke()
        dismissNotified = false
        super.onDestroy()
    }

}
