/*
 * Shows a pull-to-refresh list of community posts for one location and tab, loading pages through
 * CommunityViewModel with the city code and tab type taken from the fragment arguments. Adapter
 * callbacks send user actions (like, delete, vote, follow, comment, chat, report, flowers) to
 * dialogs, managers and view models. LiveEventBus observers keyed by class name plus city code
 * then find the matching PostInfo and rebind it by index or with a payload Bundle. The first page
 * loads on the first resume; pull-to-refresh, login success and campus change reload it, and the
 * trailing load-state adapter asks for later pages through onLoad and onFailRetry. Video playback
 * is rechecked when scrolling stops and after each load state, and paused in onPause.
 */
package com.tmall.campus.community.community.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.CampusChangeEvent
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.PostTabType
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.community.adapter.LBSPostAdapter
import com.tmall.campus.community.community.bean.RefreshInnerEvent
import com.tmall.campus.community.community.bean.TopPostRetractEvent
import com.tmall.campus.community.community.widget.EmptyPostView
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.bean.PublishProcess
import com.tmall.campus.community.post.bean.PublishResultEvent
import com.tmall.campus.community.post.manager.AttentionManager
import com.tmall.campus.community.post.manager.VoteManager
import com.tmall.campus.community.post.ui.CommentHelper
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.community.showCommunityLoading
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.chad.library.adapter4.QuickAdapterHelper
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.bean.DownloadInfo
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.VideoReleaseEvent
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.enums.PostOperate
import com.tmall.campus.ui.event.DownloadEvent
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.AttentionEvent
import com.tmall.campus.ui.widget.community.CommentPostEvent
import com.tmall.campus.ui.widget.community.DeletePostEvent
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.LikePostEvent
import com.tmall.campus.ui.widget.community.VoteEvent
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.common.community.VideoAutoPlayManager
import kotlinx.coroutines.Dispatchers

/**
 * Open so that subclasses can override needInsertPost and updateFollowStatus; it is also the
 * trailing load-more listener and the callback passed to AttentionManager.
 */
open class LBSPostFragment: BaseFragment(), TrailingLoadStateAdapter.OnTrailingListener ,AttentionCallback{
    /**
     * Read from the arguments in initData and again in onResume. A null value, or a null tabType,
     * makes refresh, onLoad and onFailRetry skip loading, because each of them runs only inside
     * tabType?.toInt()?.let.
     */
    var locationInfo: FindPartnerResourceCode.LocationInfo? = null
    private lateinit var rvCommunity: RecyclerView

    lateinit var refreshLayout: SmartRefreshLayout
    private var layoutManager: LinearLayoutManager? = null

    lateinit var postAdapter: LBSPostAdapter
    private lateinit var adapterHelper: QuickAdapterHelper
    /**
     * Set to true only inside the coroutine, after loadLBSPost returns, so the initial load in
     * onResume is started on the first resume only.
     */
    private var isFirstResumed = false

    /**
     * ViewModelProvider(this) scopes the model to this fragment instance, so each location tab
     * keeps its own list state.
     */
    val viewModel: CommunityViewModel by lazy {
        ViewModelProvider(this)[CommunityViewModel::class.java]
    }

    val postViewModel: PostViewModel by lazy {
        ViewModelProvider(this)[PostViewModel::class.java]
    }

    /**
     * Created from the activity on first access. If there is no activity at that moment, the lazy
     * value stays null and every later postAttention call is skipped through ?.
     */
    private val attentionManager by lazy {
        activity?.let { AttentionManager(it, this) }
    }

    private val voteManager by lazy {
        activity?.let { VoteManager(it) }
    }

    private val videoAutoPlayManager by lazy {
        VideoAutoPlayManager()
    }

    /**
     * The callback passed in hides this fragment's loading indicator.
     */
    val commentHelper: CommentHelper? by lazy {
        activity?.let {
            CommentHelper(it) { hideLoading() }
        }
    }

    /**
     * Joins the class name with the city code, for example "…LBSPostFragment" + "123". A null code
     * gives a "null" suffix. Two instances for different cities therefore register their bus
     * observers under different keys.
     */
    private val ownerKey: String
        get() = javaClass.name + locationInfo?.cityCode

    override fun getFragmentLayoutId(): Int = R.layout.fragment_lbs_post

    /**
     * Also publishes the tab type to CommunityUtils.curTabType through updateCurLocation.
     */
    override fun initData() {
        locationInfo = arguments?.getSerializable(KEY_LOCATION) as? FindPartnerResourceCode.LocationInfo
        updateCurLocation()
    }

    override fun initView(contentView: View) {
        rvCommunity = contentView.findViewById(R.id.rv_community)
        refreshLayout = contentView.findViewById(R.id.refresh_layout)

        setLoadingBgColor(android.R.color.transparent)

        refreshLayout.setRefreshHeader(PostRefreshHeader(contentView.context))
        // refresh is a suspend function, so the pull gesture starts it in a main-thread coroutine.
        refreshLayout.setOnRefreshListener {
            launch(Dispatchers.Main) {
                refresh(true)
            }
        }

        initRecyclerView(contentView.context)
        registerDataChange()
        registerPostRetractListener()
        // These observers are registered once with this as the owner and stay through pause and
        // resume, so a sticky event is handled once rather than again on every resume.
        insertReviewPost()
        registerUserLoginEvent()
        registerCampusChangeEvent()
    }

    /**
     * Scrolls to the top before the header animation starts. The animation fires the refresh
     * listener set in initView, so the reload happens there. The inner-page event reports that
     * refreshing has begun.
     */
    fun autoRefresh() {
        rvCommunity.scrollToPosition(0)
        refreshLayout.autoRefresh()

        LiveEventBus.send(RefreshInnerEvent(true), false)
    }

    /**
     * Counterpart of autoRefresh: it reports the end of refreshing and closes the pull header.
     */
    fun stopRefresh() {
        LiveEventBus.send(RefreshInnerEvent(false), false)
        refreshLayout.finishRefresh()
    }

    private fun initRecyclerView(context: Context) {
        // initAdapter must run first, because the next line reads adapterHelper, which is
        // lateinit.
        initAdapter(context)

        rvCommunity.adapter = adapterHelper.adapter
        rvCommunity.layoutManager = LinearLayoutManager(context)
        layoutManager = rvCommunity.layoutManager as LinearLayoutManager

        rvCommunity.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动结束时检查可见视频并播放
                    checkAndPlayVisibleVideo()
                }
            }
        })


        viewModel.apply {
            setPostAdapter(this@LBSPostFragment.postAdapter)

            // Every new load state ends both the full-page loading view and the pull header, then
            // passes the state to the trailing footer. Video playback is reset after the next
            // layout pass, so it matches the rows that were just bound.
            loadState.observe(this@LBSPostFragment){
                hideLoading()
                stopRefresh()
                adapterHelper.trailingLoadState = it

                rvCommunity.post {
                    videoAutoPlayManager.pauseAllVideos(rvCommunity)
                    checkAndPlayVisibleVideo()
                }
            }

            // Shows the community loading view for a location load, but not on the find tab and
            // not while the pull header is already showing.
            onLBSRefreshListener = setOnLBSRefreshListener@{
                if (locationInfo?.tabType == PostTabType.FIND_TAB.type) return@setOnLBSRefreshListener
                if (refreshLayout.isRefreshing) return@setOnLBSRefreshListener
                showCommunityLoading()
            }
        }
    }

    private fun checkAndPlayVisibleVideo() {
        videoAutoPlayManager.manageAllVideoPlayback(rvCommunity)
    }

    fun initAdapter(context: Context) {
        // Builds the adapter and attaches every row callback. The callbacks only forward to
        // methods of this fragment or to helpers, so list changes happen in those methods and in
        // the bus observers.
        postAdapter = LBSPostAdapter(childFragmentManager, FindPartnerSource.HOME_PAGE_TAB).apply {
            setOnStartChatListener {
                doChat(it)
            }
            // Post ids arrive as strings. A null or non-numeric id reaches the dialog as null, and
            // the confirm action then does nothing because toLongOrNull fails again.
            onPublicPostListener = { id ->
                activity?.run {
                    PostDetailUtils.showPublicOrDeleteDialog(this, PostOperate.MAKE_PUBLIC, id?.toLongOrNull()) {
                        id?.toLongOrNull()?.let { postId -> updatePostStatus(PostOperate.MAKE_PUBLIC, postId) }
                    }
                }
            }
            onDeletePostListener = { id ->
                activity?.run {
                    PostDetailUtils.showPublicOrDeleteDialog(this, PostOperate.DELETE, id?.toLongOrNull()) {
                        id?.toLongOrNull()?.let { postId -> updatePostStatus(PostOperate.DELETE, postId) }
                    }
                }
            }
            // The ids are passed on unchanged; reportUserPost drops the report when either one is
            // blank.
            onReportListener = {userId,postId->
                reportUserPost(userId,postId)
            }
            setOnHeaderClickListener {isVisitSelf,userId->
                this@LBSPostFragment.context?.let { PostDetailUtils.goProfilePostPage(it,isVisitSelf, userId) }
            }
            onSendFlowerListener = { postId, havanaId ->
                sendFlower(postId, havanaId)
            }
            // Used after login verification to reload the list from the top.
            onLoginVerifyRefreshListener = {
                autoRefresh()
            }
            onLikePostListener = { postId, isPraise ->
                praisePost(postId?.toLongOrNull(), isPraise)
            }
            onTopRetractListener = {
                retractToppingPost(it.toLongOrNull())
            }
            onCommentOnListener = {
                commentPost(it)
            }
            // Logs the click with the user id and follow state, then sends the follow request on
            // the post-tab channel. The rows change only when an AttentionEvent reaches
            // makeAttention.
            onAttentionListener = { havanaId, followStatus ->
                Logger.viewClick(
                    "Page_zdz_homepage",
                    BlockEnum.POST_FOLLOW_BUTTON.block,
                    UTDataUtil.getArgsData(null, mapOf(
                        KEY_HAVANAID  to havanaId,
                        KEY_FOLLOWSTATUS to followStatus,
                    )))
                attentionManager?.postAttention(havanaId, followStatus, FollowChannal.POST_TAB)
            }
            onGuideUpgradeListener = {
                activity?.run { PostDetailUtils.showUpgrade(this) }
            }
            // Ignores clicks that lack any of the three ids. The list itself is updated later by
            // the VoteEvent observer through makeVote.
            onVoteOptionClickListener = setOnVoteOptionClickListener@{ postId, voteId, voteOptionId ->
                if (postId.isNullOrBlank() || voteId.isNullOrBlank() || voteOptionId.isNullOrBlank()) return@setOnVoteOptionClickListener
                voteManager?.postVote(postId, voteId, voteOptionId)
            }
            onLinkTagClickListener = { url ->
                activity?.run { CommunityUtils.navigate(this, url) }
            }
            onSpecialLinkClickListener = {url->
                activity?.run { CommunityUtils.navigate(this, url) }
            }
        }

        // Empty-list view whose button opens the post-publishing page.
        val stateView = EmptyPostView(context).apply {
            onEmptyPostListener = {
                activity?.let { PostUtils.openPostPage(it) }
            }
        }

        // The custom trailing adapter shows the trailing load state, with this fragment as its
        // load-more listener.
        adapterHelper = QuickAdapterHelper.Builder(postAdapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also { it.setOnLoadMoreListener(this) })
            .build()

        postAdapter.apply {
            // Attached after the helper is built, so the empty view belongs to the wrapped post
            // adapter.
            this.stateView = stateView
        }
    }

    /**
     * checkSendFlower decides whether the action runs. The action builds a SendFlowerAction for
     * this post and user and invokes it at once.
     */
    private fun sendFlower(postId: String, havanaId: String) {
        launch(Dispatchers.Main) {
            activity?.let {
                PostUtils.checkSendFlower(it, action = { SendFlowerAction(postId, havanaId, this@LBSPostFragment)() })
            }
        }
    }

    /**
     * Only DELETE and MAKE_PUBLIC change the list; every other PostOperate value is ignored.
     */
    fun updatePostStatus(status: PostOperate, postId: Long) {
        when (status) {
            PostOperate.DELETE -> {
                deletePost(postId)
            }
            PostOperate.MAKE_PUBLIC -> {
                makePostPublic(postId)
            }
            else -> {}
        }
    }

    /**
     * Removes the post from the adapter only. The success toast is shown even when the id is not
     * in the list.
     */
    fun deletePost(postId: Long) {
        postAdapter.getPostInfoById(postId.toString())?.let { postAdapter.remove(it) }
        ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.delete_success))
    }

    /**
     * Changes teamStatus on the shared PostInfo, then calls set at the same index so the row binds
     * again.
     */
    fun makePostPublic(postId: Long) {
        val postInfo = postAdapter.getPostInfoById(postId.toString()) ?: return
        val index = postAdapter.itemIndexOfFirst(postInfo)
        if (index == -1) return
        postInfo.teamStatus = "1"
        postAdapter.set(index, postInfo)
    }

    /**
     * Updates every post by that user, not just the first one. For a user with three posts, there
     * are three notifyItemChanged calls, and each carries a "key_attention" payload for a partial
     * rebind.
     */
    private fun makeAttention(havanaId: String, followStatus: String) {
        postAdapter.items.forEachIndexed { index, item ->
            item as PostInfo
            if (item.user?.id == havanaId) {
                item.user?.run {
                    this.followedStatus = followStatus
                }
                val payload = Bundle().apply {
                    putString("key_attention", followStatus)
                }
                postAdapter.notifyItemChanged(index, payload)
            }
        }
    }

    /**
     * When isAllowVote reports false, the return leaves makeVote entirely, because forEachIndexed
     * and run are inline. For the matching vote and option, the option count, voter count and
     * total count each rise by one: "4" becomes "5", and a null or non-numeric count becomes "1".
     * The option and the vote are then marked as voted and showing results.
     */
    private fun makeVote(postId: String, voteId: String, voteOptionId: String) {
        postAdapter.items.forEachIndexed { index, item ->
            item as PostInfo
            if (item.id == postId) {
                item.vote?.run {
                    val options = voteOptions
                    if (options != null && voteManager?.isAllowVote(options) == false) return

                    voteOptions?.forEach { voteOption ->
                        if (this.voteId == voteId && voteOption?.voteOptionId == voteOptionId) {
                            voteOption.userVoted = VALUE_TRUE
                            voteOption.votedCount = ((voteOption.votedCount?.toIntOrNull() ?: 0) + 1).toString()

                            this.votedUserCount = ((this.votedUserCount?.toIntOrNull() ?: 0) + 1).toString()
                            this.votedCount = ((this.votedCount?.toIntOrNull() ?: 0) + 1).toString()
                            this.displayResult = VALUE_TRUE
                            val payload = Bundle().apply {
                                putString("key_vote", voteOptionId)
                            }
                            postAdapter.notifyItemChanged(index, payload)
                        }
                    }
                }
            }
        }
    }

    /**
     * The id comes from the DownloadEvent file id and is matched against post ids. The status and
     * progress travel as a DownloadInfo payload, so only the download view of that row rebinds.
     */
    private fun makeDownLoadView(postId: String, status: String, progress: Int?) {
        val postInfo = postAdapter.getPostInfoById(postId) ?: return
        val index = postAdapter.itemIndexOfFirst(postInfo)
        if (index == -1) return
        val payload = Bundle().apply {
            putParcelable("key_download_file", DownloadInfo(postId, status, progress))
        }
        postAdapter.notifyItemChanged(index, payload)
    }

    /**
     * appendQueryParameter always leaves a query on the URL, so the appended "&reportUserId="
     * becomes a further parameter. If building the URL throws, the bare report URL opens without
     * either id.
     */
    private fun reportUserPost(userId: String?, postId: String?) {
        if (userId.isNullOrBlank() || postId.isNullOrBlank()) return
        val url = try {
            Uri.parse(LocalUrlConfig.REPORT_USER_URL).buildUpon().appendQueryParameter("postId", postId).build().toString() + "&reportUserId=$userId"
        } catch (e:Exception) {
            LocalUrlConfig.REPORT_USER_URL
        }
        openWebViewUrl(this@LBSPostFragment, url)
    }

    /**
     * The row changes before the request is sent. A count of "5" becomes "6" on like and "4" on
     * unlike; a null or unparseable count becomes "1" on like and null on unlike. If the post is
     * not in the list, the request is still sent. If the post is found but has no index, the
     * coroutine returns before the request. Any exception is swallowed.
     */
    fun praisePost(postId: Long?, isPraise: Boolean) {
        postId ?: return
        launch(Dispatchers.Main) {
            try {
                postAdapter.getPostInfoById(postId.toString())?.let {
                    val index = postAdapter.itemIndexOfFirst(it)
                    if (index == -1) return@launch
                    (postAdapter.items[index] as PostInfo).isPraise = isPraise.toString()
                    (postAdapter.items[index] as PostInfo).praiseCount = if (it.praiseCount?.toLongOrNull() == null) {
                        if (isPraise) "1" else null
                    } else {
                        if (isPraise) {
                            ((it.praiseCount?.toLongOrNull() ?: 0L) + 1).toString()
                        } else {
                            ((it.praiseCount?.toLongOrNull() ?: 0L) - 1).toString()
                        }
                    }
                }
                postViewModel.praisePost(postId, isPraise)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Only sends the event. The observer in registerPostRetractListener, here and in any other
     * page listening, marks the post as retracted.
     */
    fun retractToppingPost(postId: Long?) {
        postId ?: return
        LiveEventBus.send(TopPostRetractEvent(postId.toString()), false)
    }

    /**
     * With a blank or "0" comment count, the comment input opens in place. Otherwise the detail
     * page opens with the preload data of the post.
     */
    fun commentPost(data: PostInfo?) {
        data?.run {
            if (commentCount.isNullOrBlank() || commentCount == "0") {
                // 评论为0，直接去评论
                id?.let {
                    commentHelper?.commentPost(it)
                }
            } else {
                activity?.let {
                    PostDetailUtils.goPostDetail(it, id, data.preload, this)
                }
            }
        }
    }

    /**
     * Hook that receives viewModel.hasFollow; it does nothing here.
     */
    open fun updateFollowStatus(hasFollow: Boolean) {}

    /**
     * Follow results are applied through AttentionEvent in makeAttention, so this callback does
     * nothing.
     */
    override fun updateFollowView(havanaId: String, followStatus: String) {}

    private fun registerDataChange() {
        // Each inner-page update is passed back to the view model in a main-thread coroutine.
        viewModel.innerPageCommunityInfo.observe(this) {
            launch(Dispatchers.Main) {
                viewModel.updateInnerPageInfo(it)
            }
        }

        viewModel.hasFollow.observe(this) {
            updateFollowStatus(it)
        }

        // Copies the like state and count from the event, replacing any local change that
        // praisePost made earlier.
        LiveEventBus.with<LikePostEvent>().observe(this, ownerKey) {
            postAdapter.getPostInfoById(it.id)?.let { postInfo ->
                val index = postAdapter.itemIndexOfFirst(postInfo)
                if (index == -1) return@observe
                postInfo.apply {
                    this.isPraise = it.isPraise.toString()
                    this.praiseCount = it.praiseCount
                }
                postAdapter.set(index, postInfo)
            }
        }

        LiveEventBus.with<CommentPostEvent>().observe(this, ownerKey) {
            postAdapter.getPostInfoById(it.id)?.let { postInfo ->
                val index = postAdapter.itemIndexOfFirst(postInfo)
                if (index == -1) return@observe
                postInfo.commentCount = it.commentCount
                postAdapter.set(index, postInfo)
            }
        }

        // Removes the post if it is listed; otherwise the event is ignored.
        LiveEventBus.with<DeletePostEvent>().observe(this, ownerKey) {
            postAdapter.getPostInfoById(it.id)?.let { postInfo ->
                postAdapter.remove(postInfo)
            }
        }

        LiveEventBus.with<AttentionEvent>().observe(this, ownerKey) {
            makeAttention(it.havanaId, it.followStatus)
        }

        LiveEventBus.with<VoteEvent>().observe(this, ownerKey) {
            makeVote(it.postId, it.voteId, it.voteOptionId)
        }

        LiveEventBus.with<DownloadEvent>().observe(this, ownerKey) {
            makeDownLoadView(it.fileId, it.status, it.progress)
        }

        // Acts only while resumed, so a hidden tab does not restart playback after all players are
        // released.
        LiveEventBus.with<VideoReleaseEvent>().observe(this, ownerKey) {
            if (isResumed) {
                videoAutoPlayManager.releaseAllVideos(rvCommunity)
                checkAndPlayVisibleVideo()
            }
        }
    }

    /**
     * Marks the retracted post and rebinds its row. The event may come from this fragment or from
     * elsewhere.
     */
    fun registerPostRetractListener() {
        LiveEventBus.with<TopPostRetractEvent>().observe(this, ownerKey) {
            postAdapter.getPostInfoById(it.postId)?.let { postInfo ->
                val index = postAdapter.itemIndexOfFirst(postInfo)
                if (index == -1) return@observe
                postInfo.isRetract = true
                postAdapter.set(index, postInfo)
            }
        }
    }

    private fun registerUserLoginEvent() {
        // Other login actions are received and ignored; only a successful login reloads the first
        // page.
        LiveEventBus.with<LoginAction>().observe(this, ownerKey) { action ->
            launch(Dispatchers.Main) {
                if (action == LoginAction.NOTIFY_LOGIN_SUCCESS) {
                    refresh(true)
                }
            }
        }
    }

    private fun registerCampusChangeEvent() {
        // A campus change always forces a first-page reload.
        LiveEventBus.with<CampusChangeEvent>().observe(this, ownerKey, true) {
            launch(Dispatchers.Main) {
                refresh(true)
            }
        }
    }

    /**
     * Subclasses return false to stop insertReviewPost from adding a freshly published post.
     */
    open fun needInsertPost(): Boolean = true

    fun doChat(postInfo: PostInfo) {
        launch(Dispatchers.Main) {
            // Returns without starting a chat when the post has no user id.
            PostDetailUtils.doChat(context, postInfo.user?.id ?: return@launch, postInfo)
        }
    }


    override fun onResume() {
        // Re-read before super.onResume, so the base class and the code below see the current
        // arguments.
        locationInfo = arguments?.getSerializable(KEY_LOCATION) as? FindPartnerResourceCode.LocationInfo

        super.onResume()

        if (!isFirstResumed) {
            launch(Dispatchers.Main) {
                viewModel.loadLBSPost(locationInfo?.cityCode, locationInfo?.tabType)
                isFirstResumed = true
            }
        }

        // Runs on every resume, so CommunityUtils.curTabType holds the tab type of whichever
        // instance resumed last.
        updateCurLocation()
    }

    fun updateCurLocation() {
        CommunityUtils.curTabType = locationInfo?.tabType
    }

    fun insertReviewPost() {
        // Reacts to a sticky publish result only on success, only when needInsertPost allows it,
        // and only while AsyncPublishHelper still holds a review request. The post goes after the
        // top and banner rows: with topCount 2 and bannerCount 1, it is inserted at index 3.
        LiveEventBus.with<PublishResultEvent>().observe(this@LBSPostFragment, sticky = true) {
            if (it.publishProcess == PublishProcess.PUBLISH_SUCCESS) {
                if (!needInsertPost()) return@observe
                val postInfo = it.postInfo
                if (AsyncPublishHelper.recentReviewRequest == null || postInfo == null) return@observe

                postInfo.vote?.prepareVoteOptions()
                postAdapter.add(viewModel.topCount + viewModel.bannerCount, postInfo)
                rvCommunity.scrollToPosition(0)
            }
        }
    }

    override fun getPageName(): String? {
        // For example, a tab type of "2" gives "Page_zdz_homepage_tabType_2"; a missing tab type
        // falls back to the find tab type.
        return "Page_zdz_homepage_tabType_${locationInfo?.tabType ?: PostTabType.FIND_TAB.type}"
    }

    override suspend fun refresh(force: Boolean) {
        // Clears the pending review post first, so a later publish event does not insert it into
        // the reloaded list.
        AsyncPublishHelper.clearReviewPost()
        locationInfo?.tabType?.toInt()?.let {
            viewModel.loadFirstPagePost(locationInfo?.cityCode, it)
        }
    }

    /**
     * Called by the trailing adapter when the user reaches the end of the list; it loads the next
     * page for the same city and tab.
     */
    override fun onLoad() {
        launch(Dispatchers.Main) {
            locationInfo?.tabType?.toInt()?.let {
                viewModel.loadMorePost(locationInfo?.cityCode, it)
            }
        }
    }

    /**
     * Retries by requesting the same next page as onLoad.
     */
    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            locationInfo?.tabType?.toInt()?.let {
                viewModel.loadMorePost(locationInfo?.cityCode, it)
            }
        }
    }

    /**
     * Scrolls only; it does not reload.
     */
    fun onTabReselected() {
        rvCommunity.scrollToPosition(0)
    }

    override fun getPageObject(): LBSPostFragment{
        return this
    }

    override fun isSupportMultiPageEvent(): Boolean {
        return true
    }

    override fun onPause() {
        // Pauses every player in the list when the page stops being visible; playback restarts
        // only through the scroll, load-state or release checks.
        super.onPause()
        videoAutoPlayManager.pauseAllVideos(rvCommunity)
    }

    companion object {
        const val KEY_FOLLOWSTATUS = "followStatus"
        const val KEY_HAVANAID = "havanaId"
        const val KEY_LOCATION = "community_location_info"
        const val VALUE_TRUE = "true"
        /**
         * Always creates the base class, with the location stored as a Serializable under
         * KEY_LOCATION, which initData and onResume read back.
         */
        fun newInstance(locationInfo: FindPartnerResourceCode.LocationInfo): LBSPostFragment {
            val fragment = LBSPostFragment()
            val args = Bundle()
            args.putSerializable(KEY_LOCATION, locationInfo)
            fragment.arguments = args
            return fragment
        }
    }
}
