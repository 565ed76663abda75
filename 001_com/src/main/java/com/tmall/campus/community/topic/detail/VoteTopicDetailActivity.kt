/*
 * Shows a vote-activity topic page: a header with the topic name, description, view count, rules
 * image and a background picture, a timeline of up to three stages, and tabs of vote fragments for
 * the selected stage. startWork, pull-to-refresh and login or logout events call refresh, which
 * asks TopicDetailViewModel for data. The topicDetailInfo observer then paints the header and sets
 * curStageIndex. The curStageIndex observer builds VotePostArgument objects for the contestant,
 * rank and search views and rebuilds the tabs and ViewPager2. searchArg and rankArg are shared
 * state: ticket-count events keep them current, and both the search page and the vote dialog read
 * them.
 */
package com.tmall.campus.community.topic.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.community.widget.SpTopicTabLayout
import com.tmall.campus.community.dismissCommunityLoadingAsSuccess
import com.tmall.campus.community.post.bean.PublishProcess
import com.tmall.campus.community.post.bean.PublishResultEvent
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.community.post.config.ConfigInfo
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.community.showCommunityLoading
import com.tmall.campus.community.topic.adapter.VoteTopicDetailFragmentAdapter
import com.tmall.campus.community.topic.bean.HotTopic
import com.tmall.campus.community.topic.bean.PurchaseTicketResult
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.community.topic.bean.VoteResultEvent
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.BottomOperatingView
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

/**
 * 投票活动话题页
 * - 自定义背景: `backgroundPic` + `backgroundPicJumpUrl`
 * - 多段活动: `actStageList`
 */
@Router(path = "/votetopic/detail")
class VoteTopicDetailActivity : BaseActivity() {

    /**
     * Pull-to-refresh container around the page. setBgColor tints its background with the page
     * color at half alpha.
     */
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var ivBg: ImageView
    /**
     * Hosts one fragment per tab. initViewPager swaps in a new adapter each time a stage's content
     * is built.
     */
    lateinit var viewPager: ViewPager2
    /**
     * Its vertical offset drives the fade of clMask in updateTitleBarAlpha.
     */
    lateinit var appBarLayout: AppBarLayout
    private lateinit var clTopic: ConstraintLayout
    private lateinit var llHeader: LinearLayout
    private lateinit var ivTopicBack: ImageView
    /**
     * Title-bar overlay that stays gone until the app bar has collapsed by upOffset, then fades
     * in. Its click listener only absorbs taps.
     */
    private lateinit var clMask: ConstraintLayout
    private lateinit var tvTopicTitle: TextView
    private lateinit var tabLayout: SpTopicTabLayout
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var bottomOperatingView: BottomOperatingView

    private lateinit var clTopicTitle: ConstraintLayout
    private lateinit var clTopicGather: ConstraintLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvTopicGather: TextView
    private lateinit var tvTopicContent: TextView
    private lateinit var ivWellLabel: ImageView
    private lateinit var ivEye: ImageView
    private lateinit var tvRules: View
    private lateinit var ivSearch: View
    private lateinit var tvJoin: TextView
    private lateinit var tvJoinText: TextView
    private lateinit var ivTopicPic: ImageView

    /**
     * Timeline row with three fixed stage slots, each made of a container, name, time and
     * selection arrow. Stages beyond the third are not shown.
     */
    private lateinit var llTimeline: LinearLayout
    private lateinit var llStage1: LinearLayout
    private lateinit var tvStage1Name: TextView
    private lateinit var tvStage1Time: TextView
    private lateinit var ivStage1Arrow: ImageView
    private lateinit var llStage2: LinearLayout
    private lateinit var tvStage2Name: TextView
    private lateinit var tvStage2Time: TextView
    private lateinit var ivStage2Arrow: ImageView
    private lateinit var llStage3: LinearLayout
    private lateinit var tvStage3Name: TextView
    private lateinit var tvStage3Time: TextView
    private lateinit var ivStage3Arrow: ImageView
    private lateinit var llJoinContest: LinearLayout

    /**
     * Argument handed to the search page. It stays null until updateStageContent runs, so the
     * search icon does nothing before the first stage is built.
     */
    private var searchArg: VotePostArgument? = null
    /**
     * Argument for the rank tab and the vote dialog. showVotePostDialog returns early while this
     * is null.
     */
    private var rankArg: VotePostArgument? = null
    /**
     * Current page color. It is used for the header backgrounds and as the text color of the join
     * button.
     */
    private var bgColor = VotePostUtils.defaultColor
    /**
     * Scroll distance in pixels at which the title mask starts to appear. The fade also takes this
     * same distance to reach full alpha.
     */
    private val upOffset = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_93).toInt()
    /**
     * URL of the background already loaded into ivBg, so a refresh with the same picture does not
     * load it again.
     */
    private var lastBgUrl: String? = null
    private lateinit var fragmentAdapter: VoteTopicDetailFragmentAdapter
    /**
     * Callback registered by the last initViewPager call. It is kept so the next call can
     * unregister it; otherwise every stage switch would add another listener.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    var topicId: String? = null
    var postId: String? = null
    /**
     * Passed as the last field of the contestant tab's ActParam in updateStageContent.
     */
    private var firstPostId: String? = null
    /**
     * Topic from the latest data. updateStageContent returns without building anything while this
     * is null.
     */
    private var hotTopic: HotTopic? = null
    /**
     * Activity-scoped view model whose voteResult stream triggers ticket updates in the tab
     * fragments.
     */
    val shareViewModel: VotePostViewModel by lazy {
        ViewModelProvider(this).get(VotePostViewModel::class.java)
    }
    /**
     * Holds the loaded topic data, the selected stage index and the post that opens the vote
     * dialog.
     */
    val viewModel: TopicDetailViewModel by lazy {
        ViewModelProvider(this).get(TopicDetailViewModel::class.java)
    }
    /**
     * Router service used by navigate. If the lookup yields null, navigate does nothing.
     */
    private val navigator: INavigator? by lazy {
        DRouter.build(INavigator::class.java).getService()
    }

    override fun getLayoutId() = R.layout.activity_vote_topic_detail


    /**
     * Reads the launch extras. The post id uses the literal key "postId", while the other two use
     * the companion constants.
     */
    override fun initData() {
        topicId = intent.getStringExtra(KEY_TOPIC_ID)
        postId = intent.getStringExtra("postId")
        firstPostId = intent.getStringExtra(KEY_FIRST_POST_ID)
    }

    /**
     * Binds every view first, then wires listeners and observers. The observers write to these
     * lateinit views, so binding has to come before registerPageDataChange.
     */
    override fun initView() {
        refreshLayout = findViewById(R.id.refresh_layout)
        ivBg = findViewById(R.id.iv_bg)
        viewPager = findViewById(R.id.view_pager)
        appBarLayout = findViewById(R.id.appbar)
        clTopic = findViewById(R.id.cl_topic)
        llHeader = findViewById(R.id.ll_header)
        ivTopicBack = findViewById(R.id.iv_topic_back)
        clMask = findViewById(R.id.cl_mask)
        tvTopicTitle = findViewById(R.id.tv_topic_title)
        tabLayout = findViewById(R.id.tab_location)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        bottomOperatingView = findViewById(R.id.operating_view)

        clTopicTitle = findViewById(R.id.cl_topic_title)
        clTopicGather = findViewById(R.id.cl_topic_gather)
        tvTitle = findViewById(R.id.tv_title)
        tvTopicGather = findViewById(R.id.tv_topic_gather)
        tvTopicContent = findViewById(R.id.tv_topic_content)
        ivWellLabel = findViewById(R.id.iv_well_label)
        ivEye = findViewById(R.id.iv_eye)
        tvRules = findViewById(R.id.tv_rules)
        ivSearch = findViewById(R.id.iv_search)
        tvJoin = findViewById(R.id.tv_join)
        tvJoinText = findViewById(R.id.tv_join_text)
        ivTopicPic = findViewById(R.id.iv_topic_pic)
        llTimeline = findViewById(R.id.ll_timeline)
        llStage1 = findViewById(R.id.ll_stage1)
        tvStage1Name = findViewById(R.id.tv_stage1_name)
        tvStage1Time = findViewById(R.id.tv_stage1_time)
        ivStage1Arrow = findViewById(R.id.iv_stage1_arrow)
        llStage2 = findViewById(R.id.ll_stage2)
        tvStage2Name = findViewById(R.id.tv_stage2_name)
        tvStage2Time = findViewById(R.id.tv_stage2_time)
        ivStage2Arrow = findViewById(R.id.iv_stage2_arrow)
        llStage3 = findViewById(R.id.ll_stage3)
        tvStage3Name = findViewById(R.id.tv_stage3_name)
        tvStage3Time = findViewById(R.id.tv_stage3_time)
        ivStage3Arrow = findViewById(R.id.iv_stage3_arrow)
        llJoinContest = findViewById(R.id.ll_join_contest)

        setStatusBar(true)
        initRefreshLayout()
        initListener()
        initBottomOperatingView()
        registerPublishResultListener()
        registerPageDataChange()
        registerUserLoginEvent()
    }

    /**
     * Pull-to-refresh with a custom header. Load-more is disabled, and each pull reloads the topic
     * through refresh on the main dispatcher.
     */
    private fun initRefreshLayout() {
        val header = PostRefreshHeader(this)
        refreshLayout.setRefreshHeader(header)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            launch(Dispatchers.Main) {
                refresh(false)
            }
        }
    }

    /**
     * Shows the community loading view before the first load. The topicDetailInfo observer
     * dismisses it when a response arrives.
     */
    override fun startWork() {
        //触发刷新
        launch(Dispatchers.Main) {
            showCommunityLoading()
            refresh(false)
        }
    }

    private fun setStatusBar(darkText: Boolean) {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, darkText)
    }

    /**
     * Builds a fresh adapter for the current topicId and jumps to page 0 without animation. It
     * also replaces the old page callback, so only one reset-on-swipe listener is ever attached.
     */
    private fun initViewPager() {
        fragmentAdapter = VoteTopicDetailFragmentAdapter(supportFragmentManager, lifecycle, topicId)
        viewPager.adapter = fragmentAdapter
        viewPager.isUserInputEnabled = true
        viewPager.setCurrentItem(0, false)
        pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                //viewpager滑动后重置appbar折叠时的滚动状态
                resetAppBarLayoutScrollState()
            }
        }.also { pageChangeCallback = it })
    }

    /**
     * 重置appbar折叠时的滚动状态
     */
    fun resetAppBarLayoutScrollState() {
        // Stops any nested scroll on the app bar and tells its Behavior that a touch-type (0)
        // nested scroll has ended. This lets the collapsed app bar settle after the pager changes
        // page.
        appBarLayout.stopNestedScroll()
        val layoutParams = appBarLayout.layoutParams as? CoordinatorLayout.LayoutParams
        val behavior = layoutParams?.behavior
        if (behavior is AppBarLayout.Behavior) {
            behavior.onStopNestedScroll(coordinatorLayout, appBarLayout, appBarLayout, 0)
        }
    }

    //事件监听
    private fun initListener() {
        // Every change in app bar offset updates the title mask alpha.
        appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            updateTitleBarAlpha(verticalOffset)
        }

        ivTopicBack.setOnThrottleClickListener {
            finish()
        }

        // Absorbs taps so they do not reach the header views under the mask.
        clMask.setOnThrottleClickListener {
            // 空实现，仅消费点击
        }

        // The rules link comes from the loaded data. Before data arrives, or when it has no link,
        // the tap is ignored.
        tvRules.setOnThrottleClickListener {
            val articleLink = viewModel.topicDetailInfo.value?.data?.topic?.actRulePageLink
            if (articleLink != null) {
                openWebViewUrl(this, articleLink)
            }
        }

        ivSearch.setOnThrottleClickListener {
            searchArg?.let {
                DRouter.build("/post/search").putExtra("arg_post_params", it).start(this)
            }
        }

        // Opens the publish page. When a topic is loaded it is pre-filled as the only topic (third
        // argument true); otherwise a null list is passed.
        tvJoin.setOnThrottleClickListener {
            val topicInfo = hotTopic?.let {
                listOf(ConfigInfo.TopicInfo(it.topicId, it.topicName, true))
            }
            PostUtils.openPostPage(
                this,
                PublishConfig.Builder()
                    .setTopicList(topicInfo)
                    .setBackToMainPage(false)
                    .build()
            )
        }

        // A stage tap only acts when it picks a different stage that canSwitchToStage allows.
        // Setting curStageIndex then fires the observer, which rebuilds the header and tabs.
        llStage1.setOnThrottleClickListener {
            if (viewModel.curStageIndex.value != 0 && canSwitchToStage(0)) {
                viewModel.curStageIndex.value = 0
            }
        }

        llStage2.setOnThrottleClickListener {
            if (viewModel.curStageIndex.value != 1 && canSwitchToStage(1)) {
                viewModel.curStageIndex.value = 1
            }
        }

        llStage3.setOnThrottleClickListener {
            if (viewModel.curStageIndex.value != 2 && canSwitchToStage(2)) {
                viewModel.curStageIndex.value = 2
            }
        }
    }

    /**
     * Returns false when there is no stage list or the index is past its end. It shows a "not
     * started" toast and returns false while the current time is before signUpBeginTime. A null
     * begin time counts as 0, so such a stage can always be selected.
     */
    fun canSwitchToStage(stageIndex: Int): Boolean {
        val stageList = viewModel.topicDetailInfo.value?.data?.actStageList
        if (stageList.isNullOrEmpty() || stageIndex >= stageList.size) return false
        val stage = stageList[stageIndex]
        if (System.currentTimeMillis() < (stage.signUpBeginTime ?: 0L)) {
            ToastUtils.showToast(getString(R.string.not_started))
            return false
        }
        return true
    }

    /**
     * 更新头部的 topMargin
     */
    fun updateHeader(offset: Int) {
        // Writes the top margin and reassigns layoutParams so the new margin takes effect on the
        // next layout pass.
        val params = llHeader.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = offset
        llHeader.layoutParams = params
    }

    /**
     * 更新标题栏透明度
     * 向上滚动一定程度触发标题栏透明度渐变
     */
    private fun updateTitleBarAlpha(verticalOffset: Int) {
        try {
            // Worked example with upOffset = 300 px: an offset of -450 gives distance 450 ≥ 300,
            // so the mask shows with alpha (450 - 300) / 300 = 0.5. At -200 it is gone. The alpha
            // reaches 1.0 at a distance of 600.
            val verticalDistance = Math.abs(verticalOffset)
            if (verticalDistance >= upOffset) {
                clMask.visible()
                val newValue = Math.abs(verticalOffset) - upOffset
                val alpha = newValue / upOffset.toFloat()
                clMask.alpha = alpha
            } else {
                clMask.gone()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 注册livedata
     */
    private fun registerPageDataChange() {
        // Each response ends the pull-to-refresh and the loading view, even when data is null. The
        // UI is redrawn only when data is present.
        viewModel.topicDetailInfo.observe(this) { response ->
            launch(Dispatchers.Main) {
                finishRefresh()
                dismissCommunityLoadingAsSuccess()
                val data = response?.data
                if (data != null) {
                    updateUI(data)
                }
            }
        }
        viewModel.postInfo.observe(this) {
            if (it != null) {
                showVotePostDialog(it)
            }
        }
        // The event carries the voted option and the result. Fragments are found under the tag "f"
        // + position, which is how ViewPager2's FragmentStateAdapter tags them. Each
        // VotePostFragment among them updates its ticket display, and then a VoteResultEvent is
        // broadcast.
        shareViewModel.voteResult.observe(this) { (voteOption, result) ->
            //投票成功后更新票数
            repeat(fragmentAdapter.itemCount) {
                val fr = supportFragmentManager.findFragmentByTag("f$it")
                if (fr is VotePostFragment) {
                    fr.updateTicketStatusAfterVote(voteOption, result)
                }
            }
            // 投票成功后 发送通知刷新票数
            LiveEventBus.send(VoteResultEvent(voteOption, result), false)
        }
        // Reads the stage from the latest data. getOrNull gives null for an index outside the
        // list, and updateStageContent then falls back to its defaults.
        viewModel.curStageIndex.observe(this) { index ->
            val currentStage = viewModel.topicDetailInfo.value?.data?.actStageList?.getOrNull(index)
            changeSelectHeader(index)
            updateStageContent(currentStage)

        }
        // 票数订阅
        LiveEventBus.on(PurchaseTicketResult::class.java)
            .observe(this, getOwnerKey()) {
                // Ticket counts arrive as strings. A missing or non-numeric value becomes null and
                // overwrites the previous count in both arguments.
                searchArg?.totalTicketLeft = it.totalTicketLeft?.toIntOrNull()
                searchArg?.cycleTicketLeft = it.cycleTicketLeft?.toIntOrNull()
                rankArg?.totalTicketLeft = it.totalTicketLeft?.toIntOrNull()
                rankArg?.cycleTicketLeft = it.cycleTicketLeft?.toIntOrNull()
            }
        LiveEventBus.on(VoteResultEvent::class.java)
            .observe(this, getOwnerKey()) {
                // Same sync as above, taken from the vote result nested in the event.
                searchArg?.totalTicketLeft = it.voteResult?.totalTicketLeft?.toIntOrNull()
                searchArg?.cycleTicketLeft = it.voteResult?.cycleTicketLeft?.toIntOrNull()
                rankArg?.totalTicketLeft = it.voteResult?.totalTicketLeft?.toIntOrNull()
                rankArg?.cycleTicketLeft = it.voteResult?.cycleTicketLeft?.toIntOrNull()
            }
    }

    /**
     * 结束刷新
     */
    fun finishRefresh() {
        // Only finishes when a refresh is running, so the first load (which does not start a pull)
        // leaves the layout untouched.
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh()
        }
    }

    /**
     * Uses the class name as the owner key, so every instance of this activity registers its bus
     * observers under the same key.
     */
    private fun getOwnerKey() = VoteTopicDetailActivity::class.java.name
    fun showVotePostDialog(postInfo: PostInfo) {
        // No dialog is shown until a stage has been built and rankArg exists.
        val argument = rankArg ?: return
        val dialog = VotePostDialog.newInstance(postInfo, argument)
        dialog.onVoteClickListener = {
            launch(Dispatchers.Main) {

            }
        }
        dialog.show(supportFragmentManager, "VotePostDialog")
    }

    /**
     * 更新UI
     */
    @SuppressLint("SetTextI18n")
    fun updateUI(data: TopicResourceCode) {
        // hotTopic is stored before curStageIndex is set further down. The stage observer that
        // fires then calls updateStageContent, which needs hotTopic.
        this.hotTopic = data.topic
        data.topic?.let { topic ->
            setImageResource(topic) // 设置icon颜色

            // A missing color, or one Color.parseColor rejects by throwing, falls back to
            // VotePostUtils.defaultColor. The result is stored in bgColor and applied to the
            // header backgrounds.
            runCatching { topic.pageBgColor?.let { Color.parseColor(it) } ?: VotePostUtils.defaultColor }
                .getOrElse { VotePostUtils.defaultColor }
                .also { color ->
                    bgColor = color
                    setBgColor(bgColor)
                }

            // 标题
            if (topic.topicName.isNullOrBlank().not()) {
                clTopicTitle.visible()
                tvTitle.text = topic.topicName
                tvTopicTitle.text = topic.topicName
                setTopicTitleColor(topic)
            } else {
                clTopicTitle.gone()
            }

            // 描述
            if (topic.description.isNullOrBlank().not()) {
                tvTopicContent.visible()
                tvTopicContent.text = topic.description
                setTopicDesColor(topic)
            } else {
                tvTopicContent.gone()
            }

            // 浏览量
            if (topic.pv.isNullOrBlank().not() && topic.pv?.toIntOrNull() != null) {
                clTopicGather.visible()
                tvTopicGather.text = PostUtils.formatViewCount(topic.pv?.toIntOrNull() ?: 0)
                setTopicGatherColor(topic)
            } else {
                clTopicGather.gone()
            }

            // The timeline is built before the stage index is assigned. The index is the first
            // stage with current == true, or 0 if none is marked. For example, flags [false, true,
            // false] give 1. Assigning it fires the curStageIndex observer, even when the value is
            // unchanged.
            initStageHeader(data.actStageList)
            // 找到当前环节索引并选中
            viewModel.curStageIndex.value = data.actStageList?.indexOfFirst { it.current == true }?.takeIf { it >= 0 } ?: 0

            // Passes the whole data object along with the background fields. Only the two strings
            // are used for the picture and its tap target.
            setBackground(data, topic.backgroundPic, topic.backgroundPicJumpUrl)
            // A custom height for the rules image is applied only when it is positive; otherwise
            // the layout's height stays.
            if (topic.actRuleImgHeight != null && topic.actRuleImgHeight!! > 0) {
                val lp = ivTopicPic.layoutParams
                lp.height = topic.actRuleImgHeight ?: 0
                ivTopicPic.layoutParams = lp
            }
            // 图片
            if (topic.actRuleImg.isNullOrBlank().not()) {
                ivTopicPic.visible()
                ivTopicPic.load(topic.actRuleImg)
            } else {
                ivTopicPic.gone()
            }
        }
    }

    /**
     * An empty or null list hides the whole timeline. Otherwise all three slots are hidden first
     * and then the first one to three are shown, so a shorter list than last time does not leave
     * old slots visible. A null name or time keeps whatever text that slot already had.
     */
    fun initStageHeader(stageList: List<TopicResourceCode.ActStage>?) {
        if (stageList.isNullOrEmpty()) {
            llTimeline.gone()
            return
        }
        listOf(
            Triple(llStage1, tvStage1Name, tvStage1Time),
            Triple(llStage2, tvStage2Name, tvStage2Time),
            Triple(llStage3, tvStage3Name, tvStage3Time)
        ).forEach { (container, _, _) -> container.gone() }

        stageList.take(3).forEachIndexed { index, stage ->
            val (container, name, time) = listOf(
                Triple(llStage1, tvStage1Name, tvStage1Time),
                Triple(llStage2, tvStage2Name, tvStage2Time),
                Triple(llStage3, tvStage3Name, tvStage3Time)
            )[index]
            container.visible()
            stage.stageName?.let {
                name.text = it
            }
            stage.stageTime?.let {
                time.text = it
            }
        }
        llTimeline.visible()
    }

    /**
     * Marks the slot at index as selected with bold white text and its arrow, and styles the other
     * shown slots as normal with hidden arrows. An index of 3 or more leaves every slot
     * unselected.
     */
    fun changeSelectHeader(index: Int) {
        val stageList = viewModel.topicDetailInfo.value?.data?.actStageList
        if (stageList.isNullOrEmpty()) return
        val items = listOf(
            Triple(llStage1, tvStage1Name, tvStage1Time),
            Triple(llStage2, tvStage2Name, tvStage2Time),
            Triple(llStage3, tvStage3Name, tvStage3Time)
        )
        val arrows = listOf(ivStage1Arrow, ivStage2Arrow, ivStage3Arrow)
        stageList.take(3).forEachIndexed { i, stage ->
            val name = items[i].second
            if (index == i) {
                name.setTypeface(null, Typeface.BOLD)
                name.setTextColor(Color.WHITE)
                arrows[i].visible()
            } else {
                name.setTypeface(null, Typeface.NORMAL)
                name.setTextColor(Color.parseColor("#a6FFFFFF"))
                arrows[i].invisible()
            }
        }
    }

    /**
     * 根据当前环节stage更新内容区
     */
    @SuppressLint("SetTextI18n")
    fun updateStageContent(stage: TopicResourceCode.ActStage?) {
        // Returns without changes if no topic or topic id is loaded. A null stage gives stageIdx 1
        // and null for every stage field. All three arguments share the same topic and ticket
        // fields and differ only in their ActParam tag: VOTE, RANK or SEARCH. Only the contestant
        // one carries firstPostId.
        val topicInfo =
            hotTopic ?: return
        val stageIdx = stage?.stageIdx ?: 1
        val contestArg = VotePostArgument.ActParam(stageIdx, "VOTE", null, firstPostId)
        val rankArg = VotePostArgument.ActParam(stageIdx, "RANK", null, null)
        val discussArg = VotePostArgument.ActParam(stageIdx, "DISCUSS", null, null)
        val topicId = topicInfo.topicId ?: return
        val voteId = stage?.voteId
        val mergeVoteAndDiscuss = stage?.mergeVoteAndDiscuss
        val totalTicketLeft = stage?.totalTicketLeft
        val afterVoteEnd = stage?.afterVoteEnd
        val pointPurchaseLimit = stage?.pointPurchaseLimit
        val pointTicketBoughtNum = stage?.pointTicketBoughtNum
        val cycleType = stage?.cycleType
        val cycleTicketLeft = stage?.cycleTicketLeft
        val globalTicketLeft = stage?.globalTicketLeft
        val pageBgColor = topicInfo.pageBgColor
        val inVote = stage?.inVote
        val contestArgument = VotePostArgument(
            topicId,
            voteId,
            POST_VOTE,
            mergeVoteAndDiscuss,
            totalTicketLeft,
            afterVoteEnd,
            pointPurchaseLimit,
            pointTicketBoughtNum,
            cycleType,
            cycleTicketLeft,
            globalTicketLeft,
            pageBgColor,
            inVote,
            contestArg,
        )
        // The field is written through this@ because a local value named rankArg (the RANK
        // ActParam) hides it here.
        this@VoteTopicDetailActivity.rankArg = VotePostArgument(
            topicId,
            voteId,
            POST_VOTE,
            mergeVoteAndDiscuss,
            totalTicketLeft,
            afterVoteEnd,
            pointPurchaseLimit,
            pointTicketBoughtNum,
            cycleType,
            cycleTicketLeft,
            globalTicketLeft,
            pageBgColor,
            inVote,
            rankArg,
        )
        val searchArgument = VotePostArgument(
            topicId,
            voteId,
            POST_VOTE,
            mergeVoteAndDiscuss,
            totalTicketLeft,
            afterVoteEnd,
            pointPurchaseLimit,
            pointTicketBoughtNum,
            cycleType,
            cycleTicketLeft,
            globalTicketLeft,
            pageBgColor,
            inVote,
            VotePostArgument.ActParam(stageIdx, "SEARCH", null, null),
        )
        // Stored so the search icon opens the page with the current stage's values.
        searchArg = searchArgument

        // The contestant tab is always present. When the stage allows a rank, the rank tab and
        // rankArg are inserted at position 1, which keeps titles and arguments in matching order.
        val tabList = arrayListOf(getString(R.string.contestant))
        val voteArgument = arrayListOf(contestArgument)
        if (stage?.showRank == true) {
            tabList.add(1, getString(R.string.rank_now))
            voteArgument.add(1, this@VoteTopicDetailActivity.rankArg ?: return)
        }

        // Titles are set first, then a new adapter is created and given the arguments, and only
        // then is the tab layout bound to the pager.
        tabLayout.setTabContentList(tabList)
        initViewPager()
        fragmentAdapter.setData(voteArgument)
        tabLayout.setAppPage("page_topic_detail")
        tabLayout.setUpWithViewPager2(viewPager)

        // The join row is hidden only when both the sign-up text and the status are blank.
        if (stage?.signUpText.isNullOrBlank() && stage?.signUpStatus.isNullOrBlank()) {
            llJoinContest.gone()
        } else {
            llJoinContest.visible()
        }
        // The raw status string is shown first. The four known statuses below replace it with a
        // localized label; any other value stays as-is and keeps the previous color and enabled
        // state.
        tvJoinText.text = stage?.signUpText
        tvJoin.text = stage?.signUpStatus
        when (stage?.signUpStatus) {
            "JOIN" -> { // 可参与
                tvJoin.text = getString(R.string.vote_join)
                tvJoin.setTextColor(bgColor)
                tvJoin.isEnabled = true
            }
            "REJOIN" -> { // 可重复参与
                tvJoin.text = getString(R.string.vote_rejoin)
                tvJoin.setTextColor(bgColor)
                tvJoin.isEnabled = true
            }
            "PENDING" -> { // 不可点击
                tvJoin.text = getString(R.string.vote_pending)
                // The page color at alpha 128 of 255, about half opacity, marks a button that
                // cannot be clicked.
                val colorWithAlpha = Color.argb(
                    128,
                    Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)
                )
                tvJoin.setTextColor(colorWithAlpha)
                tvJoin.isEnabled = false
            }
            "DONE" -> { // 已参与，不可点击
                tvJoin.text = getString(R.string.vote_done)
                val colorWithAlpha = Color.argb(
                    128,
                    Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)
                )
                tvJoin.setTextColor(colorWithAlpha)
                tvJoin.isEnabled = false
            }
        }
    }

    /**
     * Paints the header card with the page color, rounding only its top two corners. cornerRadii
     * takes x/y pairs in the order top-left, top-right, bottom-right, bottom-left. The
     * coordinator, the title mask and, at half alpha, the refresh layout get the same color so the
     * page looks continuous.
     */
    fun setBgColor(color: Int) {
        val radius = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_16)
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }
        clTopic.background = bg
        // coordinatorLayout 背景色也设为和 clTopic 一致
        coordinatorLayout.setBackgroundColor(color)
        // clMask 背景色也设为和 clTopic 一致
        clMask.setBackgroundColor(color)
        refreshLayout.setBackgroundColor(
            Color.argb(
                128,
                Color.red(color), Color.green(color), Color.blue(color)
            )
        )
    }

    //设置icon
    private fun setImageResource(topicInfo: HotTopic) {
        // Tints both icons with the description color using SRC_IN. A missing color, or one that
        // parses to 0, clears the filter instead.
        val colorHex = topicInfo.descriptionColorHex
        val finalColor = colorHex?.let { Resource.safeParseColor(it) } ?: 0
        if (finalColor != 0) {
            // 用ColorFilter给icon染色
            ivWellLabel.setColorFilter(PorterDuffColorFilter(finalColor, PorterDuff.Mode.SRC_IN))
            ivEye.setColorFilter(PorterDuffColorFilter(finalColor, PorterDuff.Mode.SRC_IN))
        } else {
            ivWellLabel.colorFilter = null
            ivEye.colorFilter = null
        }

    }

    //文本颜色
    private fun setTopicTitleColor(topicInfo: HotTopic) {
        val colorHex = topicInfo.descriptionColorHex
        val parsedColor = colorHex?.let { Resource.safeParseColor(it) } ?: 0
        // The title texts fall back to white when the description color is missing or parses to 0.
        val finalColor = if (parsedColor == 0) Resource.getColor(R.color.white) else parsedColor
        tvTitle.setTextColor(finalColor)
        tvTopicTitle.setTextColor(finalColor)
    }

    private fun setTopicDesColor(topicInfo: HotTopic) {
        val colorHex = topicInfo.descriptionColorHex
        val parsedColor = colorHex?.let { Resource.safeParseColor(it) } ?: 0
        // The description falls back to R.color.white_80 rather than white.
        val finalColor = if (parsedColor == 0) Resource.getColor(R.color.white_80) else parsedColor
        tvTopicContent.setTextColor(finalColor)
    }

    private fun setTopicGatherColor(topicInfo: HotTopic) {
        val colorHex = topicInfo.descriptionColorHex
        val parsedColor = colorHex?.let { Resource.safeParseColor(it) } ?: 0
        // The view-count text uses the same fallback as the title.
        val finalColor = if (parsedColor == 0) Resource.getColor(R.color.white) else parsedColor
        tvTopicGather.setTextColor(finalColor)
    }

    override fun getTrackPageName(): String {
        // The tracking name embeds the topic id, and becomes "page_vote_topic_null" if the extra
        // was missing.
        return "page_vote_topic_${topicId}"
    }

    /**
     * 刷新
     */
    override suspend fun refresh(force: Boolean) {
        // With no topic id, no request is made. The result reaches the UI through the
        // topicDetailInfo observer, not through a return value.
        viewModel.getTopicDetailData(
            null,
            topicId ?: return,
            null,
            null,
            1,
            10,
            this.toString(),
            true,
            POST_VOTE,
        )
    }

    /**
     * A blank picture shows the default drawable as the view background. Otherwise the picture is
     * loaded only when its URL differs from lastBgUrl. The click listener is rebound on every call
     * so it uses the latest jump URL, and a blank URL makes the tap do nothing.
     */
    private fun setBackground(
        data: TopicResourceCode,
        backgroundPic: String?,
        backgroundPicJumpUrl: String?
    ) {
        if (backgroundPic.isNullOrBlank()) {
            ivBg.background = Resource.getDrawable(R.drawable.ic_bg_default_topic_detail)
        } else {
            if (lastBgUrl != backgroundPic) {
                ivBg.load(backgroundPic)
                lastBgUrl = backgroundPic
            }
        }
        ivBg.setOnThrottleClickListener {
            if (!backgroundPicJumpUrl.isNullOrBlank()) {
                navigate(this, backgroundPicJumpUrl)
            }
        }
    }

    /**
     * Parses the string and opens it through the router service. Any exception thrown there is
     * swallowed by runCatching.
     */
    fun navigate(context: Context, uri: String) {
        runCatching {
            navigator?.openPage(
                context, Uri.parse(uri)
            )
        }
    }

    /**
     * Sticky registration also delivers an event posted before this activity subscribed. Only a
     * successful publish shows the "wait for review" toast.
     */
    private fun registerPublishResultListener() {
        LiveEventBus.on(PublishResultEvent::class.java).observe(this, sticky = true) {
            when (it.publishProcess) {
                PublishProcess.PUBLISH_SUCCESS -> {
                    ToastUtils.showToast(Resource.getString(R.string.wait_for_examine))
                }
                else -> {}
            }
        }
    }

    /**
     * Sets up a login prompt whose button starts login. The prompt is shown only while the user is
     * logged out.
     */
    private fun initBottomOperatingView() {
        launch(Dispatchers.Main) {
            bottomOperatingView.setContent(getString(com.tmall.campus.ui.R.string.operating_default_content))
            bottomOperatingView.setButtonContent((getString(com.tmall.campus.ui.R.string.login_right_now)))
            bottomOperatingView.setOnItemClickListener {
                launch(Dispatchers.Main) {
                    UserCenter.login()
                }
            }
            if (UserCenter.isLogin()) {
                bottomOperatingView.gone()
            } else {
                bottomOperatingView.visible()
            }
        }
    }

    /**
     * Sticky login events. Both login and logout reload the topic and toggle the login prompt;
     * other actions are ignored.
     */
    private fun registerUserLoginEvent() {
        LiveEventBus.on(LoginAction::class.java).observe(this, sticky = true) {
            when (it) {
                LoginAction.NOTIFY_LOGIN_SUCCESS -> { //登录成功
                    launch(Dispatchers.Main) {
                        refresh(false)
                    }
                    bottomOperatingView.gone()
                }

                LoginAction.NOTIFY_LOGOUT -> { //登出成功
                    launch(Dispatchers.Main) {
                        refresh(false)
                    }
                    bottomOperatingView.visible()
                }

                else -> {}
            }
        }
    }

    companion object {

        const val TAG = "VoteTopicDetailActivity"
        const val POST_VOTE = "POST_VOTE"
        const val KEY_TOPIC_ID = "topicId"
        const val KEY_FIRST_POST_ID = "firstPostId"

        /**
         * Puts only the topic id in the intent, so initData reads null for postId and firstPostId.
         */
        fun start(context: Context, topicId: String) {
            context.startActivity(
                Intent(context, VoteTopicDetailActivity::class.java).putExtra(
                    KEY_TOPIC_ID,
                    topicId
                )
            )
        }
    }
}
