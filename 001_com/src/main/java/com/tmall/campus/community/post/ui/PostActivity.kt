/*
 * Hosts the publish screen in one of two modes: a single post-updates fragment, or a two-tab
 * ViewPager2 with an AI portrait corner view when the AI switch is on and the publish config
 * supports AI. `initData` reads the `PublishConfig` from the intent, and `initView` then builds
 * the chosen mode, observes the portrait view model and applies the intent extras. While an AI
 * task is neither FAILED nor SUCCESS, its status is polled by a `Timer` about every 10 seconds.
 * Touches outside a focused `EditText` hide the keyboard, and back presses are routed through the
 * visible fragment's confirmation.
 */
package com.tmall.campus.community.post.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Router
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.margin130
import com.tmall.campus.community.margin4
import com.tmall.campus.community.portrait.AIPhotoManager
import com.tmall.campus.community.portrait.AIPhotoUtils
import com.tmall.campus.community.portrait.bean.MyAITaskList
import com.tmall.campus.community.portrait.ui.AIPhotoCornerView
import com.tmall.campus.community.portrait.ui.AIPhotoListActivity
import com.tmall.campus.community.portrait.ui.PortraitViewModel
import com.tmall.campus.community.post.LocalStudentAuthInterceptor
import com.tmall.campus.community.post.PublishTitleTab
import com.tmall.campus.community.post.adapter.PostFragmentAdapter
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.community.post.widget.PublishTitleTabLayout
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.user.intercepter.LocalLoginInterceptor
import com.tmall.campus.user.intercepter.LocalTBBindInterceptor
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.extensions.getCurrentFragment
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

@Router(
    path = "/publish/post",
    interceptor = [LocalLoginInterceptor::class, LocalTBBindInterceptor::class, LocalStudentAuthInterceptor::class]
)
class PostActivity : BaseActivity() {

    private lateinit var rootView: LinearLayout

    private lateinit var clTabTitle: ConstraintLayout
    private lateinit var titleBar: CampusTitleBar
    private lateinit var tabTitle: PublishTitleTabLayout
    private lateinit var llBack: LinearLayout
    private lateinit var flContainer: FrameLayout
    private lateinit var portraitCorner: AIPhotoCornerView

    private lateinit var fragmentAdapter: PostFragmentAdapter

    //  主线程 Handler
    val playHandler by lazy {
        Handler(Looper.getMainLooper())
    }
    private var playRunnable: Runnable? = null

    //  发布页配置
    private var publishConfig: PublishConfig = PublishConfig.Builder().build()

    //  是否是点击ai发布眼界进来的
    var postType: String? = null

    //  最近一次的AI任务列表
    private var lastTaskList: MyAITaskList? = null

    /**
     * Stays null in single-fragment mode; `onBackPressed`, `isTwoFragments` and `onResume` use
     * null to recognise that mode.
     */
    private var vpPost: ViewPager2? = null

    //  AI拍照图片属性
    var aiCategoryId: Long? = null
    var photoPath: String? = null
    var styleId: String? = null

    //  AI形象指引
    private var guidePortraitWindow: PopupWindow? = null

    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(this)
    }

    //  AI形象任务定时器
    private var queryTimer: Timer? = null
    private var queryTask: TimerTask? = null

    private val viewModel: PortraitViewModel by lazy {
        ViewModelProvider(this)[PortraitViewModel::class.java]
    }

    override fun getLayoutId() = R.layout.activity_post

    /**
     * With a null intent this returns before storing the activity reference, so the default config
     * stays in use.
     */
    override fun initData() {
        if (intent == null) {
            return
        }
        intent.getParcelableExtra<PublishConfig>("publish_config")?.run {
            publishConfig = this
        }

        // `onDestroy` compares against this reference before removing the AI task listener.
        PostUtils.setCurrentActivityRef(this)
        //  关闭所有循环栈Activity
        ActivityStack.finishCircularActivities(this)
    }

    /**
     * Page switching applies only when the adapter has exactly 2 pages. If both "postType" and
     * "publishTabIndex" are present, the tab index wins because it runs second. The AI photo
     * fields are copied only for extras that are present, but the fragment refresh runs every
     * time.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        //  处理ai 发图事件
        if (intent.hasExtra("postType")) {
            postType = intent.getStringExtra("postType")
            if (vpPost?.adapter?.itemCount == 2) {
                if (postType == "AI") {
                    vpPost?.currentItem = 1
                } else {
                    vpPost?.currentItem = 0
                }
            }
        }

        //  选择tab页
        if (intent.hasExtra("publishTabIndex")) {
            // A missing or non-numeric value such as "abc" falls back to 0.
            val selectedTabIndex = intent.extras?.getString("publishTabIndex")?.toIntOrNull() ?: 0
            if (vpPost?.adapter?.itemCount == 2) {
                if (selectedTabIndex == PublishTitleTab.FIND_SENSE.ordinal) {
                    vpPost?.currentItem = 1
                } else {
                    vpPost?.currentItem = 0
                }
            }
        }

        if (intent.hasExtra("aiCategoryId")) {
            // `getLongExtra` yields -1 when the stored value is not a `Long`.
            aiCategoryId = intent.getLongExtra("aiCategoryId", -1)
        }
        if (intent.hasExtra("photoPath")) {
            photoPath = intent.getStringExtra("photoPath")
        }
        if (intent.hasExtra("aiPhotoStyleId")) {
            styleId = intent.getStringExtra("aiPhotoStyleId")
        }

        getPostUpdatesFragment()?.updateAIPhotoData()
    }

    /**
     * The order matters: views must be bound before `switchFindSenseTab` uses them, and `vpPost`
     * must exist before `handleIntent` can change pages.
     */
    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)

        rootView = findViewById(R.id.rootView)
        clTabTitle = findViewById(R.id.cl_tab_title)
        titleBar = findViewById(R.id.title_bar)
        tabTitle = findViewById(R.id.tab_title)
        llBack = findViewById(R.id.ll_back)
        flContainer = findViewById(R.id.fl_container)
        portraitCorner = findViewById(R.id.portrait_corner)

        switchFindSenseTab()

        observeDataChange()

        registerListeners()
        handleIntent(intent)
    }

    private fun registerListeners() {
        llBack.setOnThrottleClickListener {
            //  回退事件
            onBackPressed()
        }

        // Saves the current list before opening the list screen, then rereads the stored list
        // after 200 ms so the corner view reflects whatever is stored by then.
        portraitCorner.setOnThrottleClickListener {
            lastTaskList?.run {
                KVPreferences.put("last_my_task_list", JSON.toJSONString(this))
            }
            startActivity(Intent(this, AIPhotoListActivity::class.java))
            portraitCorner.postDelayed({
                AIPhotoUtils.getLastMyTaskList()?.run {
                    portraitCorner.updateMyAITaskList(this)
                }
            }, 200)
        }
    }

    fun switchFindSenseTab() {
        //  1. 是否开启绘图开关 2. 外投入口是否支持AI
        val showAIFlag = CommunityUtils.enableAISwitchOpen() && publishConfig.supportAI
        // AI mode needs both the global drawing switch and per-entry support; failing either gives
        // the plain single-fragment page.
        if (showAIFlag) {
            titleBar.gone()
            clTabTitle.visible()
            portraitCorner.visible()

            initViewPager2()
            // `initViewPager2` has just assigned `vpPost`, so the pager is non-null here.
            flContainer.addView(vpPost)

            // Removed again in `onDestroy`, but only while `PostUtils` still refers to this
            // activity.
            AIPhotoManager.addTaskListener(portraitCorner)
        } else {
            clTabTitle.gone()
            titleBar.visible()
            portraitCorner.gone()

            // A null or blank configured title falls back to the default post-updates title.
            val pageTitle = publishConfig.publisherTitle.run {
                if (isNullOrBlank()) Resource.getString(R.string.title_post_updates) else this
            }
            titleBar.setTitle(pageTitle)

            val postUpdatesFragment = PostUpdatesFragment.newInstance(publishConfig)
           supportFragmentManager.beginTransaction().run {
               add(R.id.fl_container, postUpdatesFragment)
               commit()
           }
        }
    }

    fun initViewPager2() {
        val pager = ViewPager2(this)
        vpPost = pager
        //  获取所有页签 对应的fragment
        fragmentAdapter =
            PostFragmentAdapter(supportFragmentManager, lifecycle, PublishTitleTab.values(), publishConfig)
        pager.adapter = fragmentAdapter
        // Swiping is disabled, so pages change only through the tab layout or by setting
        // `currentItem` in code.
        pager.isUserInputEnabled = false
        //  把viewpager与tab 绑定起来
        tabTitle.setUpWithViewPager2(pager)

        tabTitle.onTabSelected = {
            if (it == PublishTitleTab.FIND_SENSE.ordinal) {
                rootView.setBackgroundResource(R.drawable.ic_bg_ai_container)
                // Runs in a coroutine because `showPortraitGuide` suspends for 10 seconds before
                // dismissing.
                launch(Dispatchers.Main) {
                    showPortraitGuide()
                }
            } else {
                rootView.setBackgroundColor(Resource.getColor(R.color.white))
            }
        }
    }

    private fun observeDataChange() {
        viewModel.myTaskList.observe(this) {
            if (it == null) {
                return@observe
            }
            portraitCorner.updateMyAITaskList(it)

            lastTaskList = it
        }

        // Drives the polling loop. A terminal status stops the timer, clears the global task id
        // and refreshes the task count. Any other status updates the manager and schedules the
        // next query. If that query publishes a new value here, the cycle repeats.
        viewModel.curAITaskInfo.observe(this) {
            //  判空
            if (it == null) {
                return@observe
            }
            val taskId = it.id
            if (taskId.isNullOrBlank()) {
                return@observe
            }
            if (it.status == "FAILED" || it.status == "SUCCESS") {
                AIPhotoManager.currentAITaskId = null
                clearTimer()
                launch {
                    viewModel.getMyTaskListCount()
                }
            } else {
                //  更新当前任务内容
                AIPhotoManager.updateTaskState(it)
                //  定时轮询
                subscribeRefreshTask()
            }
        }
    }

    /**
     * The delay targets 10 s after the last query. Example: last query at 1000 and now 4000 gives
     * 11000 − 4000 = 7000 ms. Now 12000 is past 11000, so the full 10000 ms is used.
     */
    fun subscribeRefreshTask() {
        // Cancels any pending poll so that only one timer is ever active.
        clearTimer()
        queryTimer = Timer()
        queryTask = QueryStatusTask()

        //  延时任务
        val lastQueryTime = viewModel.getLastQueryTime()
        val currTime = System.currentTimeMillis()
        //  10s 间隔
        var nextTime = lastQueryTime + 10000
        if (currTime > nextTime) {
            nextTime = 10000
        } else {
            nextTime -= currTime
        }

        queryTimer?.schedule(queryTask, nextTime)

        Logger.d(TAG, "subscribeRefreshTask -> lastRefreshTime: ${lastQueryTime}, nextRefreshTime: ${nextTime}")
    }

    /**
     * Shown at most once. It requires a generated AI photo and no earlier display, and the flag is
     * stored before the 10 s wait, so a second call made during that wait returns early. The popup
     * is placed below the portrait corner, shifted left by `margin130` and down by `margin4`.
     */
    suspend fun showPortraitGuide() {
        if (!AIPhotoUtils.hasGeneratedAIPhoto() || AIPhotoUtils.hasAlreadyShowPortraitGuide()) {
            return
        }
        val contentView = inflater.inflate(R.layout.popup_portrait_guide, rootView, false)
        guidePortraitWindow = PopupWindow(this)
        guidePortraitWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        guidePortraitWindow?.contentView = contentView
        guidePortraitWindow?.showAsDropDown(portraitCorner, -margin130, margin4)

        KVPreferences.put("already_show_portrait_guide", true)

        //  10s 延时消失
        delay(10000)
        guidePortraitWindow?.dismiss()
    }

    /**
     * `run` executes on the `Timer`'s background thread and only hands the status query to a
     * coroutine started from the activity.
     */
    inner class QueryStatusTask : TimerTask() {
        override fun run() {
            this@PostActivity.launch {
                viewModel.queryCurTaskStatus()
            }
        }
    }

    /**
     * Returns the first matching fragment in the manager, or null if none has been added yet.
     */
    fun getPostUpdatesFragment(): PostUpdatesFragment? {
        supportFragmentManager.fragments.forEach {
            if (it is PostUpdatesFragment) {
                return it
            }
        }
        return null
    }

    fun getFindInspirationFragment(): FindInspirationFragment? {
        supportFragmentManager.fragments.forEach {
            if (it is FindInspirationFragment) {
                return it
            }
        }
        return null
    }

    /**
     * 隐藏键盘  需要重写此方法
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (isShouldHideKeyboard(v, ev) && !isFragmentConsumeEvent(ev)) {
                v?.clearFocus()
                hideKeyboard(v?.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 判断是否开启发现灵感页签
     */
    fun isTwoFragments(): Boolean {
        return CommunityUtils.enableAISwitchOpen() && publishConfig.supportAI &&
            vpPost != null && vpPost?.adapter?.itemCount ==  PublishTitleTab.values().size
    }

    /**
     * 判断fragment是否消费事件，比如（游戏，moveview）
     */
    fun isFragmentConsumeEvent(ev: MotionEvent): Boolean {
        return if (isTwoFragments()) {
            (vpPost?.run {
                getCurrentFragment(supportFragmentManager)
            } as? BaseFragment)?.isConsumeEvent(ev) ?: false
        } else {
            supportFragmentManager.fragments.getOrNull(0)?.run {
                (this as? BaseFragment)?.isConsumeEvent(ev) ?: false
            } ?: false
        }
    }

    /**
     * 判断是否触发点击Edittext编辑区外收起键盘事件
     */
    fun isShouldHideKeyboard(v: View?, event: MotionEvent?): Boolean {
        if (v is EditText) {
            val leftTop = intArrayOf(0, 0)
            v.getLocationOnScreen(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            return event != null &&
                !(event.rawX > left && event.rawX < right && event.rawY > top && event.rawY < bottom)
        }
        return false
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard(token: IBinder?) {
        token?.let {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * The fields are not nulled; `subscribeRefreshTask` replaces them with new instances.
     */
    fun clearTimer() {
        queryTask?.cancel()
        queryTimer?.cancel()
        queryTimer?.purge()
    }

    /**
     * Fetches the task count only when no task is in progress, always queries the current status
     * (which may restart polling), and offers the guide when the inspiration tab is showing. When
     * `vpPost` is null, `currentItem` is null and the guide is skipped.
     */
    override fun onResume() {
        super.onResume()
        launch(Dispatchers.Main) {
            val currTaskId = AIPhotoManager.currentAITaskId
            if (currTaskId.isNullOrBlank()) {
                viewModel.getMyTaskListCount()
            }

            viewModel.queryCurTaskStatus()

            if (vpPost?.currentItem == PublishTitleTab.FIND_SENSE.ordinal) {
                showPortraitGuide()
            }
        }
    }

    /**
     * Without a pager the activity closes normally. If the page count does not match the tab
     * count, back is ignored entirely. Otherwise the visible page's fragment may veto closing, and
     * when that fragment is not found the final `super` call closes the activity.
     */
    override fun onBackPressed() {
        launch(Dispatchers.Main) {
            //  1. 判断是否开启了绘图开关（viewpager2）, 否则直接退出
            if (vpPost == null) {
                super.onBackPressed()
                return@launch
            }
            //  viewpager的fragment不是2个
            val itemCount = vpPost!!.adapter?.itemCount ?: 0
            if (itemCount != PublishTitleTab.values().size) {
                return@launch
            }
            //  2. 显示发布动态页面，优先关闭回调弹框
            if (vpPost!!.currentItem == PublishTitleTab.POST_UPDATES.ordinal) {
                //  2.1 PostUpdatesFragment 处理了是否关闭弹框
                getPostUpdatesFragment()?.run {
                    if (!isBackPressedConfirmed()) {
                        return@launch
                    }
                    super.onBackPressed()
                    return@launch
                }
            } else {
                //  2.2 FindInspirationFragment 是否需要处理弹框，已经处理过
                getFindInspirationFragment()?.run {
                    if (!isBackPressedConfirmed()) {
                        return@launch
                    }
                    super.onBackPressed()
                    return@launch
                }
            }

            super.onBackPressed()
        }
    }

    /**
     * Stops queued callbacks and polling, and dismisses the guide so the popup is not left
     * attached to the closing window. The listener check lets a newer `PostActivity` that replaced
     * the reference keep its registration.
     */
    override fun onDestroy() {
        playRunnable?.run {
            playHandler.removeCallbacks(this)
        }

        clearTimer()

        guidePortraitWindow?.dismiss()

        if (PostUtils.activityRef?.get() == this) {
            AIPhotoManager.removeTaskListener()
        }

        super.onDestroy()
    }

    override fun getTrackPageName(): String {
        return "Page_post"
    }

    override fun isUTPageTrackEnabled() = false

    companion object {
        const val TAG = "PostActivity"
    }
}
