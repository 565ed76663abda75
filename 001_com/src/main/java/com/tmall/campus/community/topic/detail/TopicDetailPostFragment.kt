/*
 * Shows a paged list of posts for one topic and keeps it in step with actions taken here or on
 * other pages. initData reads the location and topic id from the arguments, and initView builds
 * the refresh header, the recycler and the event observers. Pull-to-refresh, startWork and
 * load-more all call refresh, which asks TopicDetailViewModel for the current page with a page
 * size of 10. The topicDetailInfo observer passes each response to updateAdapterData, which
 * replaces or appends posts, sets the trailing load state and advances the page. Adapter callbacks
 * either change items locally or broadcast through LiveEventBus, and the observers registered here
 * apply those same events to the list. Video playback is re-evaluated after each refresh and
 * whenever scrolling goes idle, and it is paused or released in onPause and onDestroy.
 */
package com.tmall.campus.community.topic.detail

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.community.adapter.LBSPostAdapter
import com.tmall.campus.community.community.bean.ScrollStateEvent
import com.tmall.campus.community.community.bean.TopPostRetractEvent
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.bean.PublishProcess
import com.tmall.campus.community.post.bean.PublishResultEvent
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.community.post.manager.AttentionManager
import com.tmall.campus.community.post.manager.VoteManager
import com.tmall.campus.community.post.ui.CommentHelper
import com.tmall.campus.community.post.widget.EmptyTopicPostView
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.bean.DownloadInfo
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.VideoReleaseEvent
import com.tmall.campus.ui.enums.CenterLineType
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.enums.PostOperate
import com.tmall.campus.ui.event.DownloadEvent
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.AttentionEvent
import com.tmall.campus.ui.widget.community.CommentPostEvent
import com.tmall.campus.ui.widget.community.DeletePostEvent
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.LikePostEvent
import com.tmall.campus.ui.widget.community.TopExposureManager
import com.tmall.campus.ui.widget.community.TopPostRetractManager
import com.tmall.campus.ui.widget.community.VoteEvent
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.common.community.VideoAutoPlayManager
import kotlinx.coroutines.Dispatchers

/**
 * The trailing load-more adapter calls onLoad and onFailRetry through OnTrailingListener, and
 * AttentionManager reports back through AttentionCallback.
 */
open class TopicDetailPostFragment : BaseFragment(), TrailingLoadStateAdapter.OnTrailingListener,
    AttentionCallback {
    private lateinit var rvCommunity: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var postAdapter: LBSPostAdapter
    lateinit var adapterHelper: QuickAdapterHelper
    /**
     * This is fragment-scoped through ViewModelProvider(this). It holds the page counter, the
     * pinned-post count (topCount) and the topicDetailInfo LiveData that refresh,
     * updateAdapterData and insertReviewPost all read.
     */
    val viewModel by lazy { getTopicDetailViewModel() }
    /**
     * This comes from locationInfo and is sent with every request. It stays null when there is no
     * location argument or the argument has the wrong type.
     */
    private var cityCode: Long? = null
    private var topicId: String? = null
    private val postViewModel by lazy {
        ViewModelProvider(this).get(PostViewModel::class.java)
    }
    /**
     * Each of these lazy helpers captures activity on first access. If the fragment is detached at
     * that moment, the cached value is null for good, and every ?. call on it then does nothing.
     */
    private val attentionManager by lazy { activity?.let { AttentionManager(it, this) } }
    private val voteManager by lazy { activity?.let { VoteManager(it) } }
    private val videoAutoPlayManager by lazy { VideoAutoPlayManager() }
    /**
     * CommentHelper gets autoRefresh as its callback, so the list reloads from the top when that
     * callback fires.
     */
    private val commentHelper by lazy { activity?.let { CommentHelper(it) { autoRefresh() } } }
    private var locationInfo: FindPartnerResourceCode.LocationInfo? = null

    override fun getPageName(): String? {
        return null
    }
    private fun getTopicDetailViewModel(): TopicDetailViewModel {
        return ViewModelProvider(this).get(TopicDetailViewModel::class.java)
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_lbs_post
    }

    override fun initData() {
        // The as? cast gives null for a missing or mismatched argument. In that case cityCode and
        // the shared tab type both become null.
        locationInfo =
            arguments?.getSerializable(KEY_LOCATION) as? FindPartnerResourceCode.LocationInfo
        cityCode = locationInfo?.cityCode
        topicId = arguments?.getString(KEY_TOPIC_ID)
        // This writes the shared CommunityUtils.curTabType. It runs again in onResume, so the
        // fragment that was resumed last decides the value.
        updateCurLocation()
    }

    override fun initView(contentView: View) {
        rvCommunity = contentView.findViewById(R.id.rv_community)
        refreshLayout = contentView.findViewById(R.id.refresh_layout)
        setLoadingBgColor(android.R.color.transparent)
        val context = contentView.context
        val headView: PostRefreshHeader = PostRefreshHeader(context)
        refreshLayout.setRefreshHeader(headView)
        // Pulling to refresh forces a reload. The refresh header closes only when a response
        // reaches the topicDetailInfo observer, which calls stopRefresh.
        refreshLayout.setOnRefreshListener {
            launch(Dispatchers.Main) {
                refresh(true)
            }
        }
        initRecyclerView(context)
        // This must come after initRecyclerView, because the observers use postAdapter,
        // adapterHelper and rvCommunity, which are all assigned there.
        registerDataChange()
        // Registered once with the view, so a resume does not take the sticky publish event again.
        insertReviewPost()
        // Posting defers the call until after layout, so there are laid-out children for the
        // manager to choose a video from.
        rvCommunity.post {
            videoAutoPlayManager.pauseAllVideos(rvCommunity)
            checkAndPlayVisibleVideo()
        }
    }

    /**
     * reset runs before the layout fires its refresh listener. That way refresh(true) requests
     * whatever page the view model holds after the reset, and the list is scrolled to the top
     * first.
     */
    private fun autoRefresh() {
        viewModel.reset()
        rvCommunity.scrollToPosition(0)
        refreshLayout.autoRefresh()
    }

    /**
     * This is called for every response, including ones with no data, so the header never stays
     * open after a request returns. Video choice is redone once the new items are laid out.
     */
    fun stopRefresh() {
        refreshLayout.finishRefresh()
        rvCommunity.post {
            videoAutoPlayManager.pauseAllVideos(rvCommunity)
            checkAndPlayVisibleVideo()
        }
    }

    private fun initRecyclerView(context: Context) {
        initAdapter(context)
        rvCommunity.adapter = adapterHelper.adapter
        rvCommunity.layoutManager = LinearLayoutManager(context)
        rvCommunity.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                LiveEventBus.send(ScrollStateEvent(newState), false) // 通知滚动状态变化
                // The video to play is picked again only when scrolling stops, not during drags or
                // flings.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkAndPlayVisibleVideo()
                }
            }
        })
    }

    private fun checkAndPlayVisibleVideo() {
        videoAutoPlayManager.manageAllVideoPlayback(
            rvCommunity,
            CenterLineType.SCREEN
        )
    }


    private fun initAdapter(context: Context) {
        postAdapter = LBSPostAdapter(
            childFragmentManager,
            FindPartnerSource.TOPIC_DETAIL
        ).apply {
            // Every callback set here forwards to a method below. Post ids arrive as strings and
            // are parsed where a Long is needed.
            setOnStartChatListener { postInfo ->
                doChat(postInfo)
            }
            // A postId that is not numeric reaches the dialog as null, and the confirm action then
            // does nothing.
            onPublicPostListener = { postId ->
                activity?.let {
                    PostDetailUtils.showPublicOrDeleteDialog(
                        it, PostOperate.MAKE_PUBLIC,
                        postId?.toLongOrNull(),
                        {
                            postId?.toLongOrNull()?.let { id -> updatePostStatus(PostOperate.MAKE_PUBLIC, id) }
                        }
                    )
                }
            }
            onDeletePostListener = { postId ->
                activity?.let {
                    PostDetailUtils.showPublicOrDeleteDialog(
                        it, PostOperate.DELETE,
                        postId?.toLongOrNull(),
                        {
                            postId?.toLongOrNull()?.let { id -> updatePostStatus(PostOperate.DELETE, id) }
                        }
                    )
                }
            }
            onReportListener = { userId, postId ->
                reportUserPost(userId, postId)
            }
            setOnHeaderClickListener { isSelf, id ->
                this@TopicDetailPostFragment.context?.let {
                    PostDetailUtils.goProfilePostPage(it, isSelf, id)
                }
            }
            onSendFlowerListener = { postId, havanaId ->
                sendFlower(postId, havanaId)
            }
            // The preference key is built from the activity's toString, so the flag is stored per
            // activity instance. The list then reloads from the top.
            onLoginVerifyRefreshListener = {
                activity?.let {
                    KVPreferences.put("${it}validPv", true)
                }
                autoRefresh()
            }
            onLikePostListener = { postId, isPraise ->
                praisePost(postId?.toLongOrNull(), isPraise)
            }
            onCommentOnListener = { postInfo ->
                commentPost(postInfo)
            }
            onAttentionListener = { havanaId, followStatus ->
                attentionManager?.postAttention(havanaId, followStatus, FollowChannal.POST_TOPIC_DETAIL)
            }
            onGuideUpgradeListener = {
                activity?.let {
                    PostDetailUtils.showUpgrade(it)
                }
            }
            // The vote is sent only when all three ids are non-blank. The list itself changes only
            // when a VoteEvent is observed (see makeVote).
            onVoteOptionClickListener = { postId, voteId, voteOptionId ->
                if (!postId.isNullOrBlank() && !voteId.isNullOrBlank() && !voteOptionId.isNullOrBlank())
                    voteManager?.postVote(postId, voteId, voteOptionId)
            }
            onLinkTagClickListener = { url ->
                activity?.let { CommunityUtils.navigate(it, url) }
            }
            onTopRetractListener = { postId ->
                retractToppingPost(postId.toLongOrNull())
            }
        }
        // The trailing adapter calls back into this fragment's onLoad when the user reaches the
        // end of the list.
        adapterHelper = QuickAdapterHelper.Builder(postAdapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also { it.setOnLoadMoreListener(this) })
            .build()
        // The empty view is enabled only after a response has been handled in updateAdapterData.
        postAdapter.stateView = EmptyTopicPostView(context)
    }

    private fun sendFlower(postId: String, havanaId: String) {
        launch(Dispatchers.Main) {
            activity?.let {
                // checkSendFlower decides whether the action runs. The action object is invoked
                // with this fragment as its host.
                PostUtils.checkSendFlower(it) {
                    TopicDetailPostSendFlowerAction(postId, havanaId, this@TopicDetailPostFragment)()
                }
            }
        }
    }

    /**
     * 更新帖子状态
     */
    fun updatePostStatus(operate: PostOperate, postId: Long) {
        // Any operation other than DELETE or MAKE_PUBLIC is ignored.
        when (operate) {
            PostOperate.DELETE -> deletePost(postId)
            PostOperate.MAKE_PUBLIC -> makePostPublic(postId)
            else -> {
            }
        }
    }

    /**
     * The success toast is shown even when the post is not in the list. The broadcast reaches this
     * fragment's own DeletePostEvent observer too, but that lookup finds nothing because the post
     * was already removed.
     */
    private fun deletePost(postId: Long) {
        val data = postAdapter.getPostInfoById(postId.toString())
        data?.let {
            postAdapter.remove(it) // 删除帖子
            LiveEventBus.send(DeletePostEvent(postId.toString())) // 通知其他页面删除帖子
        }
        ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.delete_success))
    }

    private fun makePostPublic(postId: Long) {
        val postInfo = postAdapter.getPostInfoById(postId.toString()) ?: return
        val index = postAdapter.itemIndexOfFirst(postInfo)
        if (index == -1) return
        // Setting teamStatus to "1" marks the post as public. Calling set at the found index
        // rebinds that row.
        postInfo.teamStatus = "1"
        postAdapter.set(index, postInfo)
    }

    private fun makeAttention(havanaId: String?, followStatus: String?) {
        // Every post by this user is updated, not just the first one. The "key_attention" payload
        // lets the adapter do a partial rebind of the follow state.
        postAdapter.items.forEachIndexed { index, t ->
            if (t.user?.id == havanaId) {
                t.user?.followedStatus = followStatus
                postAdapter.notifyItemChanged(index, Bundle().apply {
                    putString("key_attention", followStatus)
                })
            }
        }
    }

    override fun updateFollowView(havanaId: String, followStatus: String) {
        // 关注状态由AttentionEvent统一刷新
    }

    private fun makeVote(postId: String?, voteId: String?, voteOptionId: String) {
        postAdapter.items.forEachIndexed { index, t ->
            if (t.id == postId) {
                t.vote?.let { vote ->
                    vote.voteOptions?.let { list ->
                        if (voteManager?.isAllowVote(list) == false) return
                    }
                    vote.voteOptions?.forEach { option ->
                        if (vote.voteId == voteId && option?.voteOptionId == voteOptionId) {
                            // 更改voteOption相关数据
                            option.userVoted = VALUE_TRUE
                            option.votedCount =
                                (option.votedCount?.toIntOrNull() ?: 0).plus(1).toString()
                            vote.votedUserCount =
                                (vote.votedUserCount?.toIntOrNull() ?: 0).plus(1).toString()
                            vote.votedCount = (vote.votedCount?.toIntOrNull() ?: 0).plus(1).toString()
                            vote.displayResult = VALUE_TRUE
                            postAdapter.notifyItemChanged(index, Bundle().apply {
                                putString("key_vote", voteOptionId)
                            })
                        }
                    }
                }
            }
        }
    }

    private fun makeDownLoadView(postId: String?, status: String?, progress: Int?) {
        // The file id of the download event is looked up as a post id. A null id returns early,
        // and a null status leaves the let block without notifying the adapter.
        val postInfo = postAdapter.getPostInfoById(postId ?: return)
        postInfo?.let {
            val index = postAdapter.itemIndexOfFirst(it)
            if (index != -1){
                postAdapter.notifyItemChanged(index, Bundle().apply {
                    putParcelable("key_download_file", DownloadInfo(postId, status ?: return@let, progress))
                })
            }
        }
    }

    /**
     * 举报
     */
    private fun reportUserPost(userId: String?, postId: String?) {
        // Blank ids make reporting a no-op.
        if (userId.isNullOrBlank() || postId.isNullOrBlank()) {
            return
        }
        val urlRes = try {
            // postId goes through appendQueryParameter, so the built URL already has a query and
            // reportUserId can be appended with "&". If parsing fails, the bare report URL is
            // opened without either parameter.
            Uri.parse(LocalUrlConfig.REPORT_USER_URL)
                .buildUpon()
                .appendQueryParameter("postId", postId)
                .build()
                .toString() + "&reportUserId=$userId"
        } catch (e: Exception) {
            LocalUrlConfig.REPORT_USER_URL
        }
        openWebViewUrl(urlRes)
    }

    /**
     * 点赞
     */
    private fun praisePost(postId: Long?, isPraise: Boolean) {
        // The count is updated locally before the network call. For example, "12" becomes "13" on
        // a like and "11" on an unlike. A null or non-numeric count becomes "1" on a like and null
        // on an unlike.
        postId ?: return
        launch(Dispatchers.Main) {
            try {
                postAdapter.getPostInfoById(postId.toString()).let {
                    if (it != null) {
                        val index = postAdapter.itemIndexOfFirst(it)
                        // Returning here also skips postViewModel.praisePost, so no request is
                        // sent for a post that is not in the list.
                        if (index == -1) return@launch
                        postAdapter.items[index].isPraise = isPraise.toString()
                        postAdapter.items[index].praiseCount =
                            when {
                                it.praiseCount?.toLongOrNull() != null -> {
                                    val count = it.praiseCount?.toLongOrNull() ?: 0L
                                    if (isPraise) {
                                        count.plus(1L).toString()
                                    } else {
                                        count.minus(1L).toString()
                                    }
                                }
                                isPraise -> "1"
                                else -> null
                            }
                    }
                }
                postViewModel.praisePost(postId, isPraise)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 评论
     */
    private fun commentPost(data: PostInfo?) {
        data ?: return
        // A post with no comments (a blank count or "0") opens the inline composer. Any other post
        // opens its detail page.
        if (data.commentCount.isNullOrBlank() || data.commentCount == "0") {
            data.id?.let {
                commentHelper?.commentPost(it)
            }
        } else {
            activity?.let { PostDetailUtils.goPostDetail(it, data.id, data.preload, data) }
        }
    }

    /**
     * 撤回置顶
     */
    private fun retractToppingPost(postId: Long?) {
        postId ?: return
        // This only broadcasts the event. The TopPostRetractEvent observer registered below is
        // what marks the item as folded in this list.
        LiveEventBus.send(TopPostRetractEvent(postId.toString()), false)
    }

    private fun registerDataChange() {
        viewModel.topicDetailInfo.observe(this) { response ->
            launch(Dispatchers.Main) {
                stopRefresh()
                // The response message is passed as cacheSource, and updateAdapterData uses it to
                // tell cached data from network data.
                response?.data?.let { updateAdapterData(it, response?.message) }
            }
        }

        // 监听帖子点赞
        LiveEventBus.on(LikePostEvent::class.java).observe(this, getOwnerKey()) { t ->
            val postInfo = postAdapter.getPostInfoById(t.id) ?: return@observe
            val index = postAdapter.itemIndexOfFirst(postInfo)
            if (index == -1) return@observe
            postInfo.isPraise = t.isPraise.toString()
            postInfo.praiseCount = t.praiseCount
            postAdapter.set(index, postInfo)
        }

        /**
         * 帖子评论
         */
        LiveEventBus.on(CommentPostEvent::class.java).observe(this, getOwnerKey()) { t ->
            val postInfo = postAdapter.getPostInfoById(t.id) ?: return@observe
            val index = postAdapter.itemIndexOfFirst(postInfo)
            if (index == -1) return@observe
            postInfo.commentCount = t.commentCount
            postAdapter.set(index, postInfo)
        }

        /**
         * 删除帖子
         */
        LiveEventBus.on(DeletePostEvent::class.java).observe(this, getOwnerKey()) { t ->
            val postInfo = postAdapter.getPostInfoById(t.id) ?: return@observe
            postAdapter.remove(postInfo) // 删除帖子
        }

        /**
         * 关注状态变化，更新该用户的所有帖子
         */
        LiveEventBus.on(AttentionEvent::class.java).observe(this, getOwnerKey()) { t ->
            makeAttention(t.havanaId, t.followStatus)
        }

        /**
         * 帖子投票
         */
        LiveEventBus.on(VoteEvent::class.java).observe(this, getOwnerKey()) { t ->
            makeVote(t.postId, t.voteId, t.voteOptionId)
        }

        /**
         * 附件下载状态更新
         */
        LiveEventBus.on(DownloadEvent::class.java).observe(this, getOwnerKey()) { t ->
            makeDownLoadView(t.fileId, t.status, t.progress)
        }

        // 帖子撤回置顶
        LiveEventBus.on(TopPostRetractEvent::class.java)
            .observe(this, getOwnerKey()) { event ->
                val postInfo = postAdapter.getPostInfoById(event.postId) ?: return@observe
                val index = postAdapter.itemIndexOfFirst(postInfo)
                if (index == -1) return@observe
                postInfo.isRetract = true
                postAdapter.set(index, postInfo)
            }
        // Only the resumed fragment releases and re-picks its videos when another page broadcasts
        // a release.
        LiveEventBus.on(VideoReleaseEvent::class.java).observe(this, getOwnerKey()) {
            if (isResumed) {
                videoAutoPlayManager.releaseAllVideos(rvCommunity)
                checkAndPlayVisibleVideo()
            }
        }
    }

    /**
     * A null post list on the first page clears the list and hides the trailing loader. On later
     * pages it leaves the items unchanged, and in both cases only the empty view is enabled.
     */
    suspend fun updateAdapterData(data: TopicResourceCode, cacheSource: String?) {
        val posts = data.postTabVO?.posts
        if (posts == null) {
            if (viewModel.isFirstPage()) {
                postAdapter.submitList(emptyList())
                adapterHelper.trailingLoadState = LoadState.None
            }
            postAdapter.isStateViewEnable = true
            return
        }
        if (posts.isNotEmpty()) {
            if (viewModel.isFirstPage()) {
                posts.forEach {
                    // toBooleanStrictOrNull accepts only the exact string "true", so "True" or "1"
                    // do not count as pinned.
                    if (it?.isRealTop?.toBooleanStrictOrNull() == true) {
                        val id = it.id
                        if (id != null && TopPostRetractManager.isRetracted(id)) {
                            it.isRetract = true
                        } else {
                            val needExposureFold = id != null && TopExposureManager.needExposureFold(id)
                            if (needExposureFold) {
                                if (id != null) {
                                    // On the first page, a pinned post that needs an exposure fold
                                    // is shown open and passed to addExposurePost while
                                    // getExposureCount is below 3. Once the count reaches 3, the
                                    // post is recorded as retracted and shown folded, and later
                                    // loads fold it through isRetracted.
                                    val exposureCount = TopExposureManager.getExposureCount(id)
                                    if (exposureCount >= 3) {
                                        // 最后一次默认折叠显示
                                        TopPostRetractManager.addRetractPost(id)
                                        it.isRetract = true
                                    } else if (TopExposureManager.getExposureCount(id) < 3) {
                                        // 有曝光强制折叠需求，同时需要曝光。
                                        TopExposureManager.addExposurePost(id)
                                    }
                                }
                            }
                        }
                    }
                }
                // submitList replaces the whole list on the first page, while later pages go
                // through addAll and append.
                postAdapter.submitList(posts)
            } else {
                posts.forEach {
                    // Later pages only apply the retracted state and do not count exposures.
                    if (it?.isRealTop?.toBooleanStrictOrNull() == true) {
                        val id = it.id
                        if (id != null && TopPostRetractManager.isRetracted(id)) {
                            it.isRetract = true
                        }
                    }
                }
                postAdapter.addAll(posts)
            }
        }
        val size = posts.size
        // 10 is the page size sent in refresh. For example, 7 posts means the end has been reached
        // (NotLoading(true)), while 10 posts keeps load-more active. An empty first page returns
        // before any of this.
        if (viewModel.page == 1 && size == 0) return
        else if (size < 10) adapterHelper.trailingLoadState = 
            LoadState.NotLoading(true)
        
        else adapterHelper.trailingLoadState = LoadState.NotLoading(false)
        // A cached response does not advance the page. This means the network response that
        // follows is applied to the same page number.
        if (cacheSource != "cacheData") {
            viewModel.nextPage()
        }
        postAdapter.isStateViewEnable = true
    }

    override suspend fun refresh(force: Boolean) {
        // The request uses viewModel.page as it stands, so the caller decides whether this is a
        // first load or the next page. Nothing is requested when topicId is null.
        AsyncPublishHelper.clearReviewPost()
        topicId?.let {
                viewModel.getTopicDetailData(
                    UserCenter.getUIDSync(),
                    it,
                    SchoolUtils.getCampusId(),
                    cityCode,
                    viewModel.page,
                    10, "$activity"
                )
        }
    }

    /**
     * updateAdapterData has already advanced the page, so this call fetches the next one.
     */
    override fun onLoad() {
        launch(Dispatchers.Main) {
            refresh(false)
        }
    }

    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            refresh(false)
        }
    }

    private fun getOwnerKey(): String {
        // Including this instance's toString and the city code gives each fragment instance its
        // own observer key on the bus.
        return "${javaClass.name}${this}${locationInfo?.cityCode}"
    }

    private fun doChat(postInfo: PostInfo) {
        launch(Dispatchers.Main) {
            val context = context
            // Posts without a user id do not open a chat.
            val botUid = postInfo.user?.id ?: return@launch
            PostDetailUtils.doChat(context, botUid, postInfo)
        }
    }

    override fun onResume() {
        Log.d("Community", "onResume: TopicDetailPostFragment")
        super.onResume()
        updateCurLocation()
    }

    override fun startWork() {
        // This first load is forced, like pull-to-refresh.
        launch(Dispatchers.Main){ refresh(true) }
    }

    private fun updateCurLocation() {
        CommunityUtils.curTabType = locationInfo?.tabType
    }

    /**
     * 发布成功后插入待审帖
     */
    private fun insertReviewPost() {
        // Only successful publishes are inserted, and only when one of the post's topic tags
        // equals this topicId and AsyncPublishHelper still has a recentReviewRequest.
        LiveEventBus
            .on(PublishResultEvent::class.java)
            .observe(this, getOwnerKey(), true) { t ->
                if (t.publishProcess == PublishProcess.PUBLISH_SUCCESS) {
                    val tabId = t.postInfo?.topicTags?.map { it?.topicId }
                    if (tabId.isNullOrEmpty()) return@observe
                    if (tabId.contains(topicId)) {
                        if (AsyncPublishHelper.recentReviewRequest == null) return@observe
                        // The vote options are prepared before insertion so the adapter binds them
                        // in their ready form.
                        t.postInfo?.vote?.prepareVoteOptions()
                        // Inserting at topCount places the new post just after the pinned posts.
                        // The list then scrolls to the top so the new post is visible.
                        postAdapter.add(viewModel.topCount, t.postInfo)
                        rvCommunity.scrollToPosition(0)
                    }
                }
            }
    }

    companion object {
        const val KEY_LOCATION = "community_location_info"
        const val KEY_TOPIC_ID = "topicId"
        const val VALUE_TRUE = "true"

        /**
         * The arguments set here are the ones initData reads, under the same keys.
         */
        fun newInstance(locationInfo: FindPartnerResourceCode.LocationInfo, topicId: String?): TopicDetailPostFragment {
            val fragment = TopicDetailPostFragment()
            val args = Bundle()
            args.putSerializable(KEY_LOCATION, locationInfo)
            args.putString(KEY_TOPIC_ID, topicId)
            fragment.arguments = args
            return fragment
        }
    }

    fun onTabReselected() {
        rvCommunity.scrollToPosition(0)
    }

    override fun onPause() {
        super.onPause()
        // 确保停止所有播放
        videoAutoPlayManager.pauseAllVideos(rvCommunity)
    }

    override fun onDestroy() {
        super.onDestroy()
        videoAutoPlayManager.releaseAllVideos(rvCommunity)
        // The broadcast makes whichever fragment is resumed release and re-evaluate its own
        // players (see the VideoReleaseEvent observer).
        LiveEventBus.send(VideoReleaseEvent(), false)
    }
}
