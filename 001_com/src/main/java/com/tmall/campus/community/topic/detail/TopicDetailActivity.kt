/*
 * Shows one topic's detail page: a collapsing header with the topic's name, description, view
 * count and background, a tab strip over a pager of location fragments, a publish button and a
 * publish progress bar. initData reads the topic id, and initView binds the views, wires listeners
 * and starts observing the view model. startWork then asks for cached and fresh detail, and every
 * non-null result reaches updateUI. updateUI decides isOfficial, which picks one of two header
 * layouts and also changes how the scroll offset moves the background and fades the title-bar
 * mask. Publish events from the event bus drive the progress bar, and its cancel and retry
 * callbacks are handled here.
 */
package com.tmall.campus.community.topic.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.google.android.material.appbar.AppBarLayout
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.showCommunityLoading
import com.tmall.campus.community.community.getLocationList
import com.tmall.campus.community.community.widget.CommunityTabLayout
import com.tmall.campus.community.community.widget.ImproveInfoBottomDialog
import com.tmall.campus.community.community.widget.PublishProgressBar
import com.tmall.campus.community.post.setShadow
import com.tmall.campus.community.post.bean.PublishProcess
import com.tmall.campus.community.post.bean.PublishResultEvent
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.community.post.config.ConfigInfo
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.community.post.ui.PublishChoiceDialog
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.community.topic.adapter.TopicDetailFragmentAdapter
import com.tmall.campus.community.topic.bean.HotTopic
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.ui.R as BaseR

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers

@Router(path = "/topic/detail")
class TopicDetailActivity : BaseActivity() {

    /**
     * Scoped to this activity through ViewModelProvider, so the fragments and this screen can
     * share one instance, and it outlives configuration changes.
     */
    val viewModel: TopicDetailViewModel by lazy {
        ViewModelProvider(this).get(TopicDetailViewModel::class.java)
    }

    /**
     * Stays null when the intent has no topic extra; then neither the cache load nor the network
     * request in refresh runs.
     */
    var topicId: String? = null

    private lateinit var appBarLayout: AppBarLayout
    private lateinit var toolbar: Toolbar
    private lateinit var viewPager: ViewPager2
    private lateinit var clTopic: ConstraintLayout
    private lateinit var clDefTopic: ConstraintLayout
    lateinit var ivPublish: ImageView

    private lateinit var tvTopicTitle: TextView
    private lateinit var tabLocation: CommunityTabLayout
    private lateinit var fragmentAdapter: TopicDetailFragmentAdapter
    private lateinit var publishProgressBar: PublishProgressBar

    private lateinit var ivTopicBack: ImageView
    private lateinit var ivBack: ImageView
    private lateinit var clMask: ConstraintLayout
    val navigator: INavigator? by lazy {
        DRouter.build(INavigator::class.java).getService()
    }
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Scroll distance over which the mask fades in. For a non-official topic it is replaced after
     * measurement by the measured toolbar height.
     */
    private var upOffset = Resource.getDimens(BaseR.dimen.dp_91).toInt()
    private val toolBarNormalHeight = Resource.getDimens(BaseR.dimen.dp_182).toInt()
    /**
     * Starting value only; the post block in updateUI overwrites it with clDefTopic's measured
     * height plus dp_24.
     */
    private var toolBarDefaultHeight = Resource.getDimens(BaseR.dimen.dp_119).toInt()
    private val bgNormalHeight = Resource.getDimens(BaseR.dimen.dp_290).toInt()
    private val bgDefaultHeight = Resource.getDimens(BaseR.dimen.dp_240).toInt()
    /**
     * Resting top margin of the default header. updateTopicDetailBg adds the (negative) scroll
     * offset to it so the header scrolls with the page.
     */
    private var clDefTopicTopMargin = Resource.getDimens(BaseR.dimen.dp_105).toInt()

    private lateinit var clTopicTitle: ConstraintLayout
    private lateinit var clTopicGather: ConstraintLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvTopicGather: TextView
    private lateinit var tvTopicContent: TextView
    private lateinit var ivWellLabel: ImageView
    private lateinit var ivEye: ImageView
    private lateinit var ivBg: ImageView

    private lateinit var clDefTopicTitle: ConstraintLayout
    private lateinit var clDefTopicGather: ConstraintLayout
    private lateinit var tvDefTitle: TextView
    private lateinit var tvDefTopicGather: TextView
    private lateinit var tvDefTopicContent: TextView
    private lateinit var ivDefWellLabel: ImageView
    private lateinit var ivDefEye: ImageView

    /**
     * Set by updateUI. The publish dialog reads it to preselect this topic, and the offline check
     * reads its status.
     */
    var hotTopic: HotTopic? = null

    /**
     * Read by both scroll handlers, so it must be set in updateUI before the user scrolls a loaded
     * page.
     */
    private var isOfficial = false

    /**
     * Holds the last loaded background URL so that repeated updateUI calls with the same picture
     * don't reload the image.
     */
    private var lastBgUrl: String? = null

    override fun getLayoutId() = R.layout.activity_topic_detail

    /**
     * initViewPager hands topicId to the fragment adapter, so this must run before initView for
     * the fragments to receive the id.
     */
    override fun initData() {
        if (intent.hasExtra(KEY_TOPIC_ID)) {
            topicId = intent.getStringExtra(KEY_TOPIC_ID)
        }
    }

    @SuppressLint("InvalidColorCompatResourcesDetection")
    override fun initView() {
        ivBg = findViewById(R.id.iv_bg)
        viewPager = findViewById(R.id.view_pager)
        appBarLayout = findViewById(R.id.appbar)
        toolbar = findViewById(R.id.toolbar)
        clTopic = findViewById(R.id.cl_topic)
        clDefTopic = findViewById(R.id.cl_def_topic)
        ivTopicBack = findViewById(R.id.iv_topic_back)
        ivBack = findViewById(R.id.iv_back)
        clMask = findViewById(R.id.cl_mask)
        ivPublish = findViewById(R.id.iv_publish)
        tvTopicTitle = findViewById(R.id.tv_topic_title)
        tabLocation = findViewById(R.id.tab_location)
        publishProgressBar = findViewById(R.id.publish_progress_bar)

        clTopicTitle = findViewById(R.id.cl_topic_title)
        clTopicGather = findViewById(R.id.cl_topic_gather)
        tvTitle = findViewById(R.id.tv_title)
        tvTopicGather = findViewById(R.id.tv_topic_gather)
        tvTopicContent = findViewById(R.id.tv_topic_content)
        ivWellLabel = findViewById(R.id.iv_well_label)
        ivEye = findViewById(R.id.iv_eye)

        clDefTopicTitle = findViewById(R.id.cl_def_topic_title)
        clDefTopicGather = findViewById(R.id.cl_def_topic_gather)
        tvDefTitle = findViewById(R.id.tv_def_title)
        tvDefTopicGather = findViewById(R.id.tv_def_topic_gather)
        tvDefTopicContent = findViewById(R.id.tv_def_topic_content)
        ivDefWellLabel = findViewById(R.id.iv_def_well_label)
        ivDefEye = findViewById(R.id.iv_def_eye)

        setSupportActionBar(toolbar)
        // Blanking the title stops the toolbar from showing the default activity label over the
        // header.
        if (supportActionBar != null) {
            supportActionBar?.title = ""
        }
        setStatusBar(true)
        // Views are all bound above before the pager, listeners, progress bar and observers are
        // set up. registerPageDataChange comes last so updateUI only ever runs on bound views.
        initViewPager()
        initListener()
        initPublishProgressBar()
        registerPublishResultListener()
        registerPageDataChange()
    }

    override fun startWork() {
        // The cache load is requested before refresh in the same coroutine, so cached detail can
        // be shown before the fresh request runs.
        launch(Dispatchers.Main) {
            showCommunityLoading()
            topicId?.let {
                viewModel.loadFirstTopicDetailCache(it)
            }
            refresh(false)
        }
    }

    fun setStatusBar(isDark: Boolean) {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, isDark)
    }

    /**
     * The adapter starts without tab data and gets its location list later from updateUI through
     * setData. Page 0 is selected without animation.
     */
    fun initViewPager() {
        fragmentAdapter =
            TopicDetailFragmentAdapter(supportFragmentManager, lifecycle, topicId)
        viewPager.apply {
            adapter = fragmentAdapter
            isUserInputEnabled = true
            setCurrentItem(0, false)
        }
    }

    private fun initListener() {
        // verticalOffset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses. Both handlers depend on that sign.
        appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            updateTopicDetailBg(verticalOffset)
            updateTitleBarAlpha(verticalOffset)
        }

        ivTopicBack.setOnThrottleClickListener {
            finish()
        }
        ivBack.setOnThrottleClickListener {
            finish()
        }

        ivPublish.setOnThrottleClickListener {
            // Runs on the main dispatcher because showPublishChoice shows a dialog through the
            // fragment manager.
            launch(Dispatchers.Main) { showPublishChoice(this@TopicDetailActivity) }
        }
        // Consume clicks on the mask.
        clMask.setOnThrottleClickListener { }
    }

    /**
     * The dismiss callback gets a nullable Boolean. Null does nothing. True opens the post editor
     * with the current topic as the only preselected topic (or no topic list if hotTopic is null)
     * and returns to the main page afterwards. False opens the trade post page.
     */
    fun showPublishChoice(activity: FragmentActivity) {
        val dialog = PublishChoiceDialog.newInstance()
        dialog.onDialogDismissListener = {
            when {
                it == null -> {

                }
                it -> {
                    PostUtils.openPostPage(
                        this,
                        PublishConfig.Builder()
                            .setTopicList(hotTopic?.let { hotTopic ->
                                listOf(ConfigInfo.TopicInfo(hotTopic.topicId, hotTopic.topicName, true))
                            })
                            .setBackToMainPage(true).build()
                    )
                }
                else -> {
                    PostUtils.openTradePostPage(activity)
                }
            }
        }
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Moves the background image up by the scroll distance through its top margin. For example, an
     * offset of -50 gives ivBg a margin of -50 and the default header a margin of
     * clDefTopicTopMargin - 50. The official header isn't moved here.
     */
    fun updateTopicDetailBg(verticalOffset: Int) {
        val param = ivBg.layoutParams as ConstraintLayout.LayoutParams
        param.topMargin = verticalOffset
        ivBg.layoutParams = param
        if (!isOfficial) {
            val defParam = clDefTopic.layoutParams as ConstraintLayout.LayoutParams
            defParam.topMargin = clDefTopicTopMargin + verticalOffset
            clDefTopic.layoutParams = defParam
        }
    }


    /**
     * The default layout fades the mask in from the first pixel of scroll: with upOffset 300, an
     * offset of -150 gives alpha 0.5. The official layout waits until the scroll reaches upOffset
     * and then fades over the next upOffset pixels: -450 gives (450 - 300) / 300 = 0.5. Exceptions
     * are caught and printed so a bad layout cast can't crash scrolling.
     */
    fun updateTitleBarAlpha(verticalOffset: Int) {
        try {
            if (!isOfficial) {
                if (abs(verticalOffset) != 0) {
                    clMask.visible()
                    ivBack.invisible()
                    val toolbarAlpha = abs(verticalOffset).toFloat() / upOffset
                    clMask.alpha = toolbarAlpha
                    handleTopicTitleBar(toolbarAlpha)
                } else {
                    clMask.gone()
                }
            } else {
                if (abs(verticalOffset) >= upOffset) {
                    clMask.visible()
                    ivBack.invisible()
                    val toolbarAlpha = (abs(verticalOffset) - upOffset).toFloat() / upOffset
                    clMask.alpha = toolbarAlpha
                    handleTopicTitleBar(toolbarAlpha)
                } else {
                    clMask.gone()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * At alpha 1 or more the header is treated as fully collapsed. The toolbar's own back button
     * replaces the header's back button, and the tabs switch to a solid white background so they
     * read against the opaque mask.
     */
    fun handleTopicTitleBar(alphaValue: Float) {
        if (alphaValue >= 1) {
            ivTopicBack.gone()
            ivBack.visible()
            tabLocation.background =
                ColorDrawable(Resource.getColor(R.color.white))
        } else {
            ivTopicBack.visible()
            ivBack.invisible()
            tabLocation.background =
                Resource.getDrawable(R.drawable.bg_tab_community)
        }
    }

    /**
     * Bound to this activity's lifecycle. Results that are null, or that carry no data, are
     * skipped, so updateUI only ever sees a populated TopicResourceCode.
     */
    fun registerPageDataChange() {
        with(viewModel) {
            topicDetailInfo.observe(this@TopicDetailActivity) {
                this@TopicDetailActivity.launch(Dispatchers.Main) {
                    it?.data?.let { data -> updateUI(data) }
                }
            }
        }
    }

    /**
     * Every header field is written to both the official views and the default (Def) views,
     * because only one of the two headers is shown later and either may become visible. The
     * publish button is made visible first, and the offline check at the end may hide it again.
     */
    fun updateUI(data: TopicResourceCode) {
        hotTopic = data.topic
        ivPublish.visible()
        data.postTabVO?.let {
            // The same location list feeds both the tab strip and the pager adapter, so tab
            // positions and pages line up before the tabs are attached to the pager.
            tabLocation.setTabContentList(it.getLocationList())
            fragmentAdapter.setData(it.getLocationList())
            tabLocation.setAppPage(getTrackPageName())
            tabLocation.setUpWithViewPager2(viewPager)
        }
        data.topic?.let { topic ->
            setImageResource(topic)
            if (topic.topicName.isNullOrBlank()) {
                clTopicTitle.gone()
                clDefTopicTitle.gone()
            } else {
                clTopicTitle.visible()
                clDefTopicTitle.visible()
                tvTitle.text = topic.topicName
                tvDefTitle.text = topic.topicName
                tvTopicTitle.text = topic.topicName
                setTopicTitleColor(topic)
                tvTitle.setShadow()
            }
            if (topic.description.isNullOrBlank()) {
                tvTopicContent.gone()
                tvDefTopicContent.gone()
            } else {
                tvTopicContent.visible()
                tvDefTopicContent.visible()
                tvTopicContent.text = topic.description
                tvDefTopicContent.text = topic.description
                setTopicDesColor(topic)
                tvTopicContent.setShadow()
            }
            // pv must parse as an Int to be shown. "1200" is formatted and displayed, while "12k"
            // or a blank value hides both view-count rows.
            val viewCount = topic.pv?.toIntOrNull()
            if (topic.pv.isNullOrBlank() || viewCount == null) {
                clTopicGather.gone()
                clDefTopicGather.gone()
            } else {
                clTopicGather.visible()
                clDefTopicGather.visible()
                val formatViewCount = PostUtils.formatViewCount(viewCount)
                tvTopicGather.text = formatViewCount
                tvDefTopicGather.text = formatViewCount
                setTopicGatherColor(topic)
                tvTopicGather.setShadow()
            }
            // Only the exact string "true" counts as official. "TRUE", "1" or null all give false,
            // because toBooleanStrictOrNull is case-sensitive.
            isOfficial = topic.official?.toBooleanStrictOrNull() == true
            if (isOfficial) {
                // Official topics use the taller background and a fixed toolbar height. The
                // default layout below measures its own height instead.
                clTopic.visible()
                clDefTopic.gone()
                val param = ivBg.layoutParams as ConstraintLayout.LayoutParams
                param.height = bgNormalHeight
                ivBg.layoutParams = param
                val toolbarParams = toolbar.layoutParams  as LinearLayout.LayoutParams
                toolbarParams.height = toolBarNormalHeight
                toolbar.layoutParams = toolbarParams
            } else {
                clTopic.gone()
                clDefTopic.visible()
                val param = ivBg.layoutParams as ConstraintLayout.LayoutParams
                param.height = bgDefaultHeight
                ivBg.layoutParams = param
                //只有在View 为Visible 的时候，Height 才能正确获取，为了测量后动态设置 Toolbar height ！
                clDefTopic.post {
                    if (clDefTopic.visibility == View.VISIBLE) {
                        toolBarDefaultHeight = clDefTopic.height + Resource.getDimens(BaseR.dimen.dp_24).toInt()
                        upOffset = toolBarDefaultHeight
                        val newToolbarParams = toolbar.layoutParams  as LinearLayout.LayoutParams
                        newToolbarParams.height = toolBarDefaultHeight
                        toolbar.layoutParams = newToolbarParams
                    }
                }
            }

            // Runs after isOfficial is decided, and re-registers the click targets with the
            // current jump URL on every update.
            setBackground(data, topic.backgroundPic, topic.backgroundPicJumpUrl)
            topic.buttonIcon?.let {
                ivPublish.load(it, R.drawable.ic_post)
            }
        }
        // A null hotTopic also passes this check, since a null status differs from OFFLINE, so the
        // button is hidden only for an explicit offline status.
        if (hotTopic?.status != TOPIC_STATE_OFFLINE) {
            ivPublish.visible()
        } else {
            ivPublish.gone()
        }

    }

    /**
     * Tints the topic-mark and eye icons in both headers with the topic's description color, using
     * SRC_IN so only the icon shape takes the color. A color that parses to 0 is treated as absent
     * and clears the tint.
     */
    fun setImageResource(topicInfo: HotTopic) {
        val defaultColor = topicInfo.descriptionColorHex?.let { Resource.safeParseColor(it) } ?: 0
        if (defaultColor != 0) {
            ivWellLabel.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN))
            ivDefWellLabel.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN))
            ivEye.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN))
            ivDefEye.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN))
        } else {
            ivWellLabel.setColorFilter(null)
            ivDefWellLabel.setColorFilter(null)
            ivEye.setColorFilter(null)
            ivDefEye.setColorFilter(null)
        }
    }

    /**
     * All three text colors use the description color when one is given. Otherwise the official
     * header uses white-based colors over the picture and the default header uses theme colors.
     */
    fun setTopicTitleColor(topicInfo: HotTopic) {
        val defaultColor = topicInfo.descriptionColorHex?.let { Resource.safeParseColor(it) } ?: 0
        val normalColor = Resource.getColor(R.color.white)
        val defColor = Resource.getColor(R.color.ct_topic_title)
        tvTitle.setTextColor(if (defaultColor != 0) defaultColor else normalColor)
        tvDefTitle.setTextColor(if (defaultColor != 0) defaultColor else defColor)
    }

    fun setTopicDesColor(topicInfo: HotTopic) {
        val defaultColor = topicInfo.descriptionColorHex?.let { Resource.safeParseColor(it) } ?: 0
        val normalColor = Resource.getColor(R.color.white_80)
        val defColor = Resource.getColor(R.color.ct_topic_content)
        tvTopicContent.setTextColor(if (defaultColor != 0) defaultColor else normalColor)
        tvDefTopicContent.setTextColor(if (defaultColor != 0) defaultColor else defColor)
    }

    fun setTopicGatherColor(topicInfo: HotTopic) {
        val defaultColor = topicInfo.descriptionColorHex?.let { Resource.safeParseColor(it) } ?: 0
        val normalColor = Resource.getColor(R.color.white)
        val defColor = Resource.getColor(R.color.comment_no_praise)
        tvTopicGather.setTextColor(if (defaultColor != 0) defaultColor else normalColor)
        tvDefTopicGather.setTextColor(if (defaultColor != 0) defaultColor else defColor)
    }

    /**
     * Also passed to the tab strip through setAppPage in updateUI.
     */
    override fun getTrackPageName(): String {
        return "page_topic_detail"
    }

    /**
     * Does nothing without a topic id. Otherwise it requests the detail for the current user and
     * campus. The result is delivered through topicDetailInfo, not returned.
     */
    override suspend fun refresh(force: Boolean) {
        topicId?.let {
            viewModel.getTopicDetailData(
                UserCenter.getUIDSync(),
                it,
                SchoolUtils.getCampusId(),
                null,
                1,
                10,
                this.toString(),
                true
            )
        }
    }
    /**
     * A blank picture sets the default drawable as the view background. A new URL is loaded and
     * recorded in lastBgUrl. Both click listeners are replaced on each call, so they always use
     * the latest jump URL, and a blank URL makes the clicks do nothing.
     */
    fun setBackground(data: TopicResourceCode, backgroundPic :String?,  backgroundPicJumpUrl:String?) {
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
       toolbar.setOnThrottleClickListener {
           if (!backgroundPicJumpUrl.isNullOrBlank()) {
               navigate(this, backgroundPicJumpUrl)
           }
       }
    }

    /**
     * Does nothing if no navigator service was found. A malformed URI, or any failure while
     * opening the page, is swallowed so a bad link can't crash the page.
     */
    fun navigate(context: Context, uri: String) {
        try {
            navigator?.openPage(context, Uri.parse(uri))
        } catch (e: Exception) { }
    }

    /**
     * With sticky delivery, the last publish event is handed over on subscription, so a publish
     * started before this screen opened still shows its state. Success also checks whether to
     * prompt for profile details.
     */
    private fun registerPublishResultListener(){
        LiveEventBus.on(PublishResultEvent::class.java)
            .observe(this, sticky = true) {
                publishProgressBar.visible()
                when(it.publishProcess) {
                    PublishProcess.PUBLISH_START -> publishProgressBar.showPublishStartUI()
                    PublishProcess.PUBLISH_FAILED -> publishProgressBar.setPublishResult(handler, it)
                    PublishProcess.PUBLISH_SUCCESS -> {
                        publishProgressBar.setPublishResult(handler, it)
                        showImproveInfoDialog()
                    }
                    else -> return@observe
                }
            }
    }

    /**
     * Links the bar's buttons to the handlers below. On success the bar is hidden once its own
     * success display calls back.
     */
    private fun initPublishProgressBar() {
        publishProgressBar.apply {
            onCancelClick = { cancelPublish() }
            onRetryClick = { retryPublish() }
            afterSuccessListener = { afterPublishSuccess() }
        }
    }

    /**
     * The bar is hidden only when the dialog is dismissed with a true result. Any other dismissal
     * leaves the progress bar showing.
     */
    private fun cancelPublish() {
        val dialog = NormalConfirmDialog.newInstance(
            content = Resource.getString(R.string.cancel_publish_post)
        )
        dialog.setContentGravity(Gravity.CENTER)
        dialog.setContentColor(BaseR.color.color_191919)
        dialog.setOnDismissListener {
            if (it) {
                publishProgressBar.gone()
            }
        }
        dialog.show(supportFragmentManager, null)
    }

    private fun retryPublish() {
        AsyncPublishHelper.retryPublish()
    }

    private fun afterPublishSuccess() {
        publishProgressBar.gone()
    }

    /**
     * The prompt is shown only when the profile is incomplete, it hasn't been shown before, and
     * exactly one post has been published. The flag is then stored in KV preferences after
     * showing.
     */
    private fun showImproveInfoDialog() {
        if (UserCenter.isInfoCompleted()) {
            return
        }

        if (PostUtils.hasAlreadyShowInfoDialog()) {
            return
        }

        if (PostUtils.getPublishedPostCount() == 1) {
            ImproveInfoBottomDialog.newInstance()
                .show(supportFragmentManager, null)
            KVPreferences.put("already_show_info_dialog", true)
        }
    }


    /**
     * KEY_TOPIC_ID is the extra that start writes and initData reads. TOPIC_STATE_OFFLINE is
     * compared against HotTopic.status in updateUI.
     */
    companion object {

        const val KEY_TOPIC_ID = "topicId"

        const val TOPIC_STATE_OFFLINE = "OFFLINE"

        /**
         * Puts only the topic id into the intent; everything else is loaded by the activity
         * itself.
         */
        fun start(context: Context, topicId: String) {
            val intent = Intent(context, TopicDetailActivity::class.java)
            intent.putExtra(KEY_TOPIC_ID, topicId)
            context.startActivity(intent)
        }
    }
}
