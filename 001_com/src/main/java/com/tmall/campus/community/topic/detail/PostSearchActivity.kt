/*
 * A search screen for vote posts: it reads a VotePostArgument from the launching intent, gives the
 * search button a rounded background in the argument's page color, and opens with the input
 * focused and the keyboard requested. Each text change shows the search button again, and enables
 * it at full opacity only when the text is non-empty. A tap on the search button with trimmed,
 * non-empty text writes the keyword into the argument's actParas and swaps a new
 * SearchVotePostFragment into the container. The clear button empties the input and hides the
 * container.
 */
package com.tmall.campus.community.topic.detail

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.didi.drouter.annotation.Router
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.StatusBarUtil

@Router(path = "/post/search")
class PostSearchActivity : BaseActivity() {

    private val TAG = "PostSearchActivity"
    private val ivBack: ImageView by lazy { findViewById(R.id.iv_back) }
    private val etSearch: EditText by lazy { findViewById(R.id.et_search) }
    private val tvSearch: TextView by lazy { findViewById(R.id.tv_search) }
    private val ivClear: ImageView by lazy { findViewById(R.id.iv_clear) }
    /**
     * Keeps the attached results fragment so the next search can remove it before adding a new
     * one.
     */
    private var searchVotePostFragment: SearchVotePostFragment? = null

    // 需要挂载的FragmentContainer
    private val flFragmentContainer: FrameLayout by lazy { findViewById(R.id.container) }
    /**
     * One drawable shared by both button states: initView sets its color once, and
     * handleSearchStateChange changes only its alpha.
     */
    private var drawable: GradientDrawable ?= null

    /**
     * Null if the intent has no ARG_PARAMS extra; then no results fragment is created and a search
     * only shows the empty container.
     */
    private var votePostArgument: VotePostArgument? = null

    companion object {
        const val ARG_PARAMS = "arg_post_params"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_post_search
    }

    override fun initData() {
        votePostArgument = intent.getParcelableExtra(ARG_PARAMS)
    }

    override fun initView() {
        super.initView()
        // 搜索按钮背景：页面背景色的圆角矩形，初始为半透明
        drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Reads votePostArgument, so this depends on initData having run first;
            // VotePostUtils.defaultColor is passed as the fallback.
            setColor(Resource.safeParseColor(votePostArgument?.pageBgColor, VotePostUtils.defaultColor))
            // 128 of 255 is the disabled look; handleSearchStateChange switches between 128 and
            // 255.
            alpha = 128 // 透明度 50%
            cornerRadius = resources.getDimension(com.tmall.campus.ui.R.dimen.dp_50)
        }
        tvSearch.background = drawable

        setStatusBar()
        initListener()
        initFragment()
        etSearch.requestFocus()
        showKeyboard(etSearch)
    }

    private fun initFragment() {
        // 隐藏FragmentContainer
        flFragmentContainer.gone()
    }

    override fun getTrackPageName(): String? {
        return null
    }

    /**
     * 设置状态栏
     */
    private fun setStatusBar() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }


    private fun initListener() {
        // 返回按钮
        ivBack.setOnThrottleClickListener {
            finish()
        }

        // 输入框文本变化监听
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as empty text, which disables the button.
                val searchText = s?.toString() ?: ""
                handleSearchStateChange(searchText)
            }
        })

        // 搜索按钮点击
        tvSearch.setOnThrottleClickListener {
            performSearch()
        }

        // 清除按钮点击
        ivClear.setOnThrottleClickListener {
            etSearch.setText("")
            flFragmentContainer.gone()
        }
    }

    /**
     * 处理搜索状态变化
     */
    private fun handleSearchStateChange(searchText: String) {
        // Any edit, including the setText("") from the clear button, brings back the search
        // button. Non-empty edits leave the container, and the results of an earlier search,
        // visible.
        ivClear.gone()
        tvSearch.visible()
        // This checks untrimmed text, so input of only spaces enables the button. performSearch
        // then trims it to "" and does nothing.
        if (searchText.isEmpty()) {
            // 禁用按钮状态，降低透明度
            tvSearch.isEnabled = false
            drawable?.alpha = 128
            tvSearch.background = drawable
            // 隐藏相关Fragment
            flFragmentContainer.gone()
        } else {
            // 启用按钮状态，提高透明度
            tvSearch.isEnabled = true
            drawable?.alpha = 255
            tvSearch.background = drawable
        }
    }

    /**
     * 执行搜索
     */
    private fun performSearch() {
        val searchText = getSearchText()
        if (searchText.isNotEmpty()) {
            tvSearch.gone()
            ivClear.visible()
            showSearchFragment(searchText)
        }
    }

    private fun showSearchFragment(keyword: String) {
        flFragmentContainer.visible()
        // Changes the shared argument object before it is put into the new fragment's Bundle, so
        // that fragment loads with the latest keyword.
        votePostArgument?.actParas?.keyword = keyword
        // 先移除旧的Fragment
        searchVotePostFragment?.let {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
        // Stays null when no argument was passed, so the replace below is skipped.
        searchVotePostFragment = votePostArgument?.let { SearchVotePostFragment.newInstance(it) }
        searchVotePostFragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, it)
                .commitAllowingStateLoss()
        }
    }

    private fun getSearchText(): String {
        return etSearch.text?.toString()?.trim() ?: ""
    }

    /**
     * 显示键盘
     */
    private fun showKeyboard(editText: EditText) {
        // post delays focus and the keyboard request until the queued message runs, after the
        // current layout pass.
        editText.post {
            editText.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

}
