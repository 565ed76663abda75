/*
 * Shows a paged list of a user's profile posts in a RecyclerView, with ProfilePostAdapter wrapped
 * in a QuickAdapterHelper whose trailing load-state adapter calls back into onLoad and
 * onFailRetry. startWork may first load a cached page and then calls refresh, which asks
 * ProfilePostViewModel for the page and cursor it currently holds. The view model's
 * profilePostInfo LiveData flows into updateView, which either shows an empty-state view or hands
 * the data to updateAdapterData, and that method advances the page. Adapter callbacks for likes,
 * votes, deletes, follows, reports and chat go through the DRouter community provider or the view
 * model, while LiveEventBus events keep item fields in step. VideoAutoPlayManager pauses and
 * replays videos after layout, scroll idle, data updates, pause and destroy.
 */
package com.tmall.campus.profile.ui.profilepost

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.api.DRouter
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.messager.Messager
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfilePostInfo
import com.tmall.campus.profile.enums.ProfileTabType
import com.tmall.campus.profile.ui.widget.EmptyProfilePostView
import com.tmall.campus.profile.ui.widget.ProfileFragmentStateView
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.bean.DownloadInfo
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.CenterLineType
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.enums.PostOperate
import com.tmall.campus.ui.event.DownloadEvent
import com.tmall.campus.ui.bean.VideoReleaseEvent
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.AttentionEvent
import com.tmall.campus.ui.widget.community.CommentPostEvent
import com.tmall.campus.ui.widget.community.DeletePostEvent
import com.tmall.campus.ui.widget.community.ICommunityProvider
import com.tmall.campus.ui.widget.community.LikePostEvent
import com.tmall.campus.ui.widget.community.VoteEvent
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.common.community.VideoAutoPlayManager
import kotlinx.coroutines.Dispatchers
import com.tmall.campus.ui.R as UiR

/**
 * Serves as the trailing-load listener through onLoad and onFailRetry, and as the
 * AttentionCallback handed to postAttentionManager. updateFollowView is empty, so follow changes
 * reach the list only through AttentionEvent in makeAttention.
 */
open class ProfilePostFragment : BaseFragment(), TrailingLoadStateAdapter.OnTrailingListener,
    AttentionCallback {

    /**
     * Created lazily and scoped to this fragment. It holds the page number, the cursor and the
     * LiveData objects that registerDataChange observes.
     */
    internal val profilePostViewModel by lazy { ViewModelProvider(this).get(ProfilePostViewModel::class.java) }

    /**
     * Resolved from DRouter on first access. It serves the upgrade, vote, follow and send-flower
     * flows.
     */
    internal val postProvider by lazy { DRouter.build(ICommunityProvider::class.java).getService() }
    private val navigator by lazy { DRouter.build(INavigator::class.java).getService() }
    /**
     * Passed as the source of every LikePostEvent this fragment sends from praisePost.
     */
    private val source = this.javaClass.simpleName

    /**
     * Read from the "uid" argument in initData and passed to the cache load and to every
     * refreshPost call. It stays null when newInstance got no id.
     */
    var homepageHavanaId: String? = null
    private lateinit var rvProfile: RecyclerView
    /**
     * Its tabType decides whether startWork loads the cache and whether updateView shows the
     * empty-post view. Its locationName is part of the bus owner key.
     */
    var locationInfo: ProfilePostInfo.ProfileLocationInfo? = null

    lateinit var profilePostAdapter: ProfilePostAdapter
    lateinit var adapterHelper: QuickAdapterHelper
    /**
     * Set from the server's postCount string, with 0 when that string is not a number, and lowered
     * by one on each confirmed delete. While it is 0, the last row gets no bottom margin.
     */
    var postCount: Int = 0

    /**
     * Called from updateView for every ProfilePostInfo received. The call comes before the
     * empty-state check, so listeners also see responses with zero posts.
     */
    interface OnDataUpdateListener {
        fun onDataUpdated(profilePostInfo: ProfilePostInfo)
    }

    private var onDataUpdateListener: OnDataUpdateListener? = null

    /**
     * Called only from the delete observer, with the count already lowered.
     */
    interface OnPostCountChangeListener {
        fun onPostCountChanged(count: Int)
    }

    private var onPostCountChangeListener: OnPostCountChangeListener? = null

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_profile_post
    }

    override fun getPageName(): String? {
        return null
    }

    /**
     * Reads back the arguments written by newInstance. A missing KEY_LOCATION, or one of another
     * type, leaves locationInfo null through the safe cast.
     */
    override fun initData() {
        val info = arguments?.getSerializable(KEY_LOCATION)
        locationInfo = info as? ProfilePostInfo.ProfileLocationInfo
        homepageHavanaId = arguments?.getString("uid")
    }

    private val videoAutoPlayManager: VideoAutoPlayManager by lazy { VideoAutoPlayManager() }

    /**
     * The adapter and helper must be built before registerDataChange attaches observers, because
     * every observer uses the lateinit profilePostAdapter or adapterHelper.
     */
    override fun initView(contentView: View) {
        rvProfile = contentView.findViewById(R.id.rv_profile)
        setLoadingBgColor(android.R.color.transparent)
        initRecyclerView(contentView.context)
        registerDataChange()

        // 初始化后检查是否有视频需要播放
        rvProfile.post {
            // 先暂停所有视频，然后根据滚动位置重新播放
            videoAutoPlayManager.pauseAllVideos(rvProfile)
            checkAndPlayVisibleVideo()
        }
    }

    /**
     * The one entry point for autoplay. It lets the manager choose what to play, using the screen
     * as the reference line, and runs after layout, on scroll idle, after data updates and on
     * VideoReleaseEvent.
     */
    private fun checkAndPlayVisibleVideo() {
        videoAutoPlayManager.manageAllVideoPlayback(
            recyclerView = rvProfile,
            centerLineType = CenterLineType.SCREEN
        )
    }

    fun setOnPostCountChangeListener(listener: OnPostCountChangeListener?) {
        this.onPostCountChangeListener = listener
    }

    fun setOnDataUpdateListener(listener: OnDataUpdateListener?) {
        this.onDataUpdateListener = listener
    }

    private fun initRecyclerView(content: Context) {
        initAdapter(content)
        rvProfile.adapter = adapterHelper.adapter
        rvProfile.layoutManager = LinearLayoutManager(content)
        // state.itemCount is the item count of rvProfile's adapter, which is
        // adapterHelper.adapter. For example, with 6 items and postCount above 0, only position 5
        // gets the 44dp bottom offset. An unbound view reports position -1, which never matches.
        rvProfile.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val pos = parent.getChildAdapterPosition(view).toLong()
                if (postCount != 0 && pos == state.itemCount - 1L) {
                    outRect.bottom = margin44
                }
            }
        })

        // 添加滚动监听器
        rvProfile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Dragging and settling are ignored. Playback is re-evaluated only once the list comes
            // to rest.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时，检查并播放可见的视频
                    checkAndPlayVisibleVideo()
                }
            }
        })
    }

    /**
     * Property initializers run when the fragment is constructed, so this value is ready before
     * initView adds the decoration, even though it is declared after the method that uses it.
     */
    private val margin44 = Resource.getDimens(UiR.dimen.dp_44).toInt()

    /**
     * Wires each adapter callback to a handler in this fragment, then installs
     * EmptyProfilePostView as the initial state view. updateView or the delete observer later
     * replaces it with a ProfileFragmentStateView when there are no posts.
     */
    private fun initAdapter(context: Context) {
        val postAdapter = ProfilePostAdapter()
        postAdapter.setFragmentManager(childFragmentManager)
        profilePostAdapter = postAdapter
        // Post ids arrive as strings. A value that is not numeric becomes null, and
        // showPublicOrDeleteDialog ignores null.
        postAdapter.onPublicPostListener = {
            showPublicOrDeleteDialog(PostOperate.MAKE_PUBLIC, it?.toLongOrNull())
        }
        postAdapter.onDeletePostListener = {
            showPublicOrDeleteDialog(PostOperate.DELETE, it?.toLongOrNull())
        }
        postAdapter.onShareListener = { }
        postAdapter.onReportListener = { userId, postId ->
            reportUserPost(userId, postId)
        }
        postAdapter.onSendFlowerListener = { postId, havanaId ->
            sendFlower(postId, havanaId)
        }
        // reset runs before refresh inside the same coroutine, so refresh reads the page and
        // cursor as left by reset.
        postAdapter.onLoginVerifyRefreshListener = {
            launch(Dispatchers.Main) {
                profilePostViewModel.reset()
                refresh(true)
            }
        }
        postAdapter.onLikePostListener = { id, isPraise ->
            praisePost(id?.toLongOrNull(), isPraise)
        }
        postAdapter.onCommentOnListener = {
            commentPost(it)
        }
        postAdapter.onGuideUpgradeListener = {
            activity?.let {
                postProvider.postShowUpgrade(it)
            }
        }
        // The click is forwarded only when all three ids are non-blank. Local vote counts change
        // later, in makeVote, when a VoteEvent arrives.
        postAdapter.onVoteOptionClickListener = { postId, voteId, voteOptionId ->
            if (!postId.isNullOrBlank() && !voteId.isNullOrBlank() && !voteOptionId.isNullOrBlank()) {
                activity?.let {
                    postProvider?.postVoteManager(it, postId, voteId, voteOptionId)
                }
            }
        }
        postAdapter.onLinkTagClickListener = {
            activity?.let { nav -> navigate(nav, it) }
        }
        // Deleted authors are not navigable. Otherwise the profile route opens with the author's
        // id under the "uid" extra, the same key initData reads.
        postAdapter.onAvatarClickListener = { isDeleted, havanaId ->
            if (!isDeleted) {
                activity?.let {
                    DRouter.build("/user/profile")
                        .putExtra("uid", havanaId)
                        .start(it)
                }
            }
        }

        // Passes this fragment as the callback, with FollowChannal.POST_PROFILE as the channel.
        // Nothing happens when the fragment has no activity.
        postAdapter.onAttentionListener = { uid, followStatus ->
            activity?.let {
                postProvider.postAttentionManager(
                    it, this@ProfilePostFragment, uid, followStatus, FollowChannal.POST_PROFILE
                )
            }
        }

        postAdapter.onSpecialLinkClickListener = {
            activity?.let { nav -> navigate(nav, it) }
        }

        postAdapter.onChatListener = {
            doChat(it)
        }

        // The custom trailing adapter has this fragment as its listener. That is what routes "load
        // more" and "retry" to onLoad and onFailRetry.
        adapterHelper = QuickAdapterHelper.Builder(postAdapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also { it.setOnLoadMoreListener(this) })
            .build()

        // isStateViewEnable is turned on only in updateView, so this view can appear only after
        // the first response arrives.
        profilePostAdapter.stateView = EmptyProfilePostView(context)
    }

    /**
     * The chat session needs the id returned by DecryptUtil.decryptUserId for the post author. A
     * null or blank result shows the server-error toast instead.
     */
    private fun doChat(item: PostInfo) {
        val uid = DecryptUtil.decryptUserId(item.user?.id)
        if (uid != null && uid.isNotBlank()) {
            launch(Dispatchers.Main) {
                Messager.createSession(activity, uid, item)
            }
        } else {
            ToastUtils.showToast(Resource.getString(UiR.string.common_server_error_toast))
        }

    }

    /**
     * A null id ends here without a dialog. The operation chooses the title and content strings,
     * and doPublicOrDelete runs only when the dismiss callback reports true.
     */
    fun showPublicOrDeleteDialog(operate: PostOperate, postId: Long?) {
        postId ?: return
        val isDelete = PostOperate.DELETE == operate
        val title = if (isDelete) Resource.getString(UiR.string.delete_dialog_title)
        else Resource.getString(UiR.string.public_dialog_title)
        val content = if (isDelete) Resource.getString(UiR.string.delete_dialog_content)
        else Resource.getString(UiR.string.public_dialog_content)
        val positiveText = Resource.getString(UiR.string.btn_positive_text)
        val negativeText = Resource.getString(UiR.string.btn_negative_text)
        val confirmDialog = NormalConfirmDialog.newInstance(
            title,
            content,
            positiveText,
            negativeText
        )
        confirmDialog.setContentGravity(Gravity.CENTER)
        confirmDialog.setOnDismissListener {
            if (it) {
                doPublicOrDelete(operate, postId)
            }
        }
        confirmDialog.show(childFragmentManager, null)
    }

    /**
     * Only starts the request. The list changes later, in the postDeleteLiveData or
     * postPublicLiveData observer.
     */
    fun doPublicOrDelete(operate: PostOperate, postId: Long) {
        val isDelete = PostOperate.DELETE == operate
        launch(Dispatchers.Main) {
            publicOrDeletePost(isDelete, postId)
        }
    }

    /**
     * Any exception from parsing or opening the link is swallowed. A null navigator means the tap
     * does nothing.
     */
    private fun navigate(context: Context, link: String) {
        try {
            navigator?.openPage(context, Uri.parse(link))
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on Main. Nothing happens once the fragment has no activity.
     */
    private fun sendFlower(postId: String, havanaId: String) {
        launch(Dispatchers.Main) {
            activity?.let {
                // The permission check reports back through a callback; the flower dialog opens from
                // there.
                postProvider.checkSendFlower(it) {
                    SendFlowerAction(postId, havanaId, this@ProfilePostFragment)()
                }
            }
        }
    }

    /**
     * Returns when either id is blank. postId goes through the Uri builder, so it is encoded, and
     * reportUserId is appended as raw text. For example, with no query on the base URL, ids 12 and
     * 34 give a link ending "?postId=12&reportUserId=34". If building throws, the bare report URL
     * is opened.
     */
    private fun reportUserPost(userId: String?, postId: String?) {
        if (userId.isNullOrBlank() || postId.isNullOrBlank()) {
            return
        }
        val link = try {
            "${
                Uri.parse(LocalUrlConfig.REPORT_USER_URL).buildUpon()
                    .appendQueryParameter("postId", postId).build()
            }&reportUserId=$userId"
        } catch (e: Exception) {
            LocalUrlConfig.REPORT_USER_URL
        }
        openWebViewUrl(link)
    }

    /**
     * Updates the row before the request is sent. For example, a praiseCount of "5" becomes "6" on
     * like and "4" on unlike. A null or non-numeric count becomes "1" on like and null on unlike.
     * Any exception in this block, including one from the view model call, is swallowed.
     */
    private fun praisePost(id: Long?, isPraise: Boolean) {
        id ?: return
        launch(Dispatchers.Main) {
            try {
                profilePostAdapter.run {
                    getPostInfoById(id.toString())?.let { postInfo ->
                        val index = itemIndexOfFirst(postInfo)
                        items[index].isPraise = isPraise.toString()
                        items[index].praiseCount = if (postInfo.praiseCount?.toLongOrNull() != null) {
                            if (isPraise) {
                                ((postInfo.praiseCount?.toLongOrNull() ?: 0L) + 1L).toString()
                            } else {
                                ((postInfo.praiseCount?.toLongOrNull() ?: 0L) - 1L).toString()
                            }
                        } else {
                            if (isPraise) "1" else null
                        }
                        // The event is sent only when both the post id and its praiseCount are
                        // non-null.
                        postInfo.id?.let { postId ->
                            postInfo.praiseCount?.let { count ->
                                LikePostEvent(postId, isPraise, count, source)
                            }?.let { event ->
                                LiveEventBus.send(event, false)
                            }
                        }
                    }
                }
                // Sent after the local change and the bus event, so the row already shows the new
                // state while the request runs.
                profilePostViewModel.praisePost(id, isPraise)

            } catch (ex: Exception) {
            }

        }
    }


    private fun commentPost(data: PostInfo) {
        launch(Dispatchers.Main) {
            handleCommentClick(data)
        }
    }

    /**
     * Public entry for sending a comment. voiceFilePath is optional and null by default.
     */
    fun commentOnPost(postId: String, content: String, voiceFilePath: String? = null) {
        launch(Dispatchers.Main) {
            sendCommentOnPost(postId, content, voiceFilePath)
        }
    }

    override fun updateFollowView(havanaId: String, followStatus: String) {
    }

    /**
     * The LiveData observers are bound to the fragment's own lifecycle. The bus observers also use
     * getOwnerKey, so each instance and location registers under its own key.
     */
    private fun registerDataChange() {
        // Responses whose data is null are dropped. The message is passed on because a value of
        // "cacheData" keeps updateAdapterData from advancing the page.
        profilePostViewModel.profilePostInfo.observe(this) {
            launch(Dispatchers.Main) {
                it?.data?.let { info ->
                    updateView(info, it.message)
                }
            }
        }

        // Lowers postCount but never below 0, removes the row by id and reports the new count.
        // When the count reaches 0, the footer is cleared and the own-posts empty view is
        // installed.
        profilePostViewModel.postDeleteLiveData.observe(this) {
            ToastUtils.showToast(Resource.getString(UiR.string.delete_success))
            if (postCount != 0) {
                postCount--

            }
            profilePostAdapter.run {
                getPostInfoById(it!!)?.let { postInfo ->
                    remove(postInfo)
                }
            }

            onPostCountChangeListener?.onPostCountChanged(postCount)

            if (postCount == 0) {
                adapterHelper.trailingLoadState = LoadState.None
                activity?.let {
                    profilePostAdapter.stateView =
                        ProfileFragmentStateView(
                            it,
                            R.drawable.ic_data_empty,
                            Resource.getString(R.string.oneself_no_post)
                        )
                }
            }
        }

        // Sets teamStatus to "1" on the matching post and writes it back at its index with set, so
        // that row is rebound.
        profilePostViewModel.postPublicLiveData.observe(this) {
            profilePostAdapter.run {
                getPostInfoById(it!!)?.let { postInfo ->
                    val index = itemIndexOfFirst(postInfo)
                    postInfo.teamStatus = "1"
                    set(index, postInfo)
                }
            }
        }

        // Copies isPraise and praiseCount from the event onto the matching item, without any
        // notify call.
        LiveEventBus.on<LikePostEvent>().observe(this, getOwnerKey()) {
            profilePostAdapter.run {
                getPostInfoById(it.id)?.let { postInfo ->
                    val index = itemIndexOfFirst(postInfo)
                    items[index].isPraise = it.isPraise.toString()
                    items[index].praiseCount = it.praiseCount
                }
            }
        }

        // Updates commentCount and writes the item back with set, so the row redraws with the new
        // count.
        LiveEventBus.on<CommentPostEvent>().observe(this, getOwnerKey()) {
            profilePostAdapter.run {
                getPostInfoById(it.id)?.let { postInfo ->
                    val index = itemIndexOfFirst(postInfo)
                    postInfo.commentCount = it.commentCount
                    set(index, postInfo)
                }
            }
        }

        // Removes the matching row. Unlike the postDeleteLiveData path, this shows no toast and
        // does not change postCount.
        LiveEventBus.on<DeletePostEvent>().observe(this, getOwnerKey()) {
            profilePostAdapter.run {
                getPostInfoById(it.id)?.let { postInfo ->
                    remove(postInfo)
                }
            }
        }

        LiveEventBus.on<VoteEvent>().observe(this, getOwnerKey()) {
            makeVote(it.postId, it.voteId, it.voteOptionId)
        }

        LiveEventBus.on<DownloadEvent>().observe(this, getOwnerKey()) {
            makeDownLoadView(it.fileId, it.status, it.progress)
        }

        LiveEventBus.on<AttentionEvent>().observe(this, getOwnerKey()) {
            makeAttention(it.havanaId, it.followStatus)
        }

        // Runs only while this fragment is resumed. Because onDestroy sends this event, another
        // resumed instance releases its players and then picks again what to play.
        LiveEventBus.on<VideoReleaseEvent>().observe(this, getOwnerKey()) {
            if (isResumed) {
                videoAutoPlayManager.releaseAllVideos(rvProfile)
                checkAndPlayVisibleVideo()
            }
        }
    }

    /**
     * Every post whose author id equals havanaId gets the new followedStatus. A "key_attention"
     * payload is sent for each match, so only the follow part of the row needs to rebind.
     */
    private fun makeAttention(havanaId: String?, followStatus: String) {
        profilePostAdapter.run {
            items.forEachIndexed { index, data ->
                if (data.user?.id == havanaId) {
                    data.user?.followedStatus = followStatus
                    val payloads = Bundle().apply {
                        putString("key_attention", followStatus)
                    }
                    notifyItemChanged(index, payloads)
                }
            }
        }
    }

    /**
     * Count strings are parsed with toIntOrNull, so null or non-numeric values count as 0. For
     * example, a votedCount of "7" becomes "8" and null becomes "1". When isAllowVote returns
     * false, the return leaves makeVote entirely, through the inline lambdas, so no later item is
     * checked.
     */
    private fun makeVote(postId: String?, voteId: String?, voteOptionId: String?) {
        profilePostAdapter.run {
            items.forEachIndexed { index, it ->
                if (it.id == postId) {
                    it.vote?.let { vote ->
                        vote.voteOptions?.let {
                            if (postProvider?.isAllowVote(it.toMutableList()) == false) {
                                return
                            }
                        }
                        vote.voteOptions?.forEach { voteOption ->
                            if (vote.voteId == voteId && voteOption.voteOptionId == voteOptionId) {
                                voteOption.userVoted = VALUE_TRUE
                                voteOption.votedCount = (voteOption.votedCount?.toIntOrNull() ?: 0)
                                    .plus(1).toString()

                                vote.votedUserCount =
                                    (vote.votedUserCount?.toIntOrNull() ?: 0).plus(1).toString()
                                vote.votedCount =
                                    (vote.votedCount?.toIntOrNull() ?: 0).plus(1).toString()
                                vote.displayResult = VALUE_TRUE
                                val bundle = Bundle().apply {
                                    putString("key_vote", voteOptionId)
                                }
                                notifyItemChanged(index, bundle)
                            }
                        }
                    }
                    val bundle = Bundle().apply {
                        putString("key_vote", voteOptionId)
                    }
                    notifyItemChanged(index, bundle)

                }
            }
        }
    }

    /**
     * The event's fileId is looked up as a post id. An unknown id, or an index of -1, ends the
     * call without notifying. Otherwise the DownloadInfo travels as a "key_download_file" payload.
     */
    private fun makeDownLoadView(postId: String, status: String, progress: Int?) {
        val postInfo = profilePostAdapter.getPostInfoById(postId) ?: return
        val indexOfItem = profilePostAdapter.itemIndexOfFirst(postInfo)
        if (indexOfItem == -1) return
        val bundle = Bundle().apply {
            putParcelable("key_download_file", DownloadInfo(postId, status, progress))
        }
        profilePostAdapter.notifyItemChanged(indexOfItem, bundle)
    }

    /**
     * On the PROFILE_POST tab with zero posts, only the empty view is installed and the method
     * returns. List contents, footer state and the page number are left untouched in that case.
     */
    fun updateView(profilePostInfo: ProfilePostInfo, message: String?) {
        profilePostAdapter.isStateViewEnable = true
        val isOneself = profilePostInfo.isOneself
        postCount = profilePostInfo.postCount?.toIntOrNull() ?: 0
        onDataUpdateListener?.onDataUpdated(profilePostInfo)
        if (locationInfo?.tabType == ProfileTabType.PROFILE_POST.type && postCount == 0) {

            // toBooleanStrictOrNull gives false only for exactly "false". Null or any other value,
            // such as "False", shows the own-posts message instead.
            if (isOneself?.toBooleanStrictOrNull() == false) {
                activity?.let {
                    profilePostAdapter.stateView =
                        ProfileFragmentStateView(
                            it,
                            R.drawable.ic_data_empty,
                            Resource.getString(R.string.other_no_post)
                        )
                }

            } else {
                activity?.let {
                    profilePostAdapter.stateView =
                        ProfileFragmentStateView(
                            it,
                            R.drawable.ic_data_empty,
                            Resource.getString(R.string.oneself_no_post)
                        )
                }
            }

            return
        }

        updateAdapterData(profilePostInfo, message)

        // 数据更新后，重新检查并播放可见的视频
        rvProfile.post {
            videoAutoPlayManager.pauseAllVideos(rvProfile)
            checkAndPlayVisibleVideo()
        }
    }

    /**
     * The first page replaces the list with submitList, and later pages append with addAll. With
     * PAGE_SIZE 10, a page of 7 posts sets NotLoading(true), meaning the end was reached, while a
     * full page of 10 sets NotLoading(false). A "cacheData" response does not advance the page, so
     * the next refresh requests that same page again.
     */
    fun updateAdapterData(profilePostInfo: ProfilePostInfo, message: String?) {
        postCount = profilePostInfo.postCount?.toIntOrNull() ?: 0
        val posts = profilePostInfo.posts
        if (posts != null) {
            if (posts.isNotEmpty()) {
                if (profilePostViewModel.isFirstPage()) {
                    profilePostAdapter.submitList(posts)
                } else {
                    profilePostAdapter.addAll(posts)
                }
            }

            val postSize = posts.size
            // An empty page 1 returns here, so the trailing state stays as it was and the page is
            // not advanced.
            if (profilePostViewModel.page == 1 && postSize == 0) {
                return
            }

            if (postSize < PAGE_SIZE) {
                adapterHelper.trailingLoadState = LoadState.NotLoading(true)
            } else {
                adapterHelper.trailingLoadState = LoadState.NotLoading(false)
            }
            if (message != "cacheData") {
                profilePostViewModel.nextPage()
            }
        } else {
            // Null posts clear the list and hide the footer, but only on the first page. On later
            // pages they change nothing.
            if (profilePostViewModel.isFirstPage()) {
                profilePostAdapter.submitList(emptyList())
                adapterHelper.trailingLoadState = LoadState.None
            }
        }
    }

    /**
     * Combines the class name, this fragment's toString and the location name, which gives each
     * instance and location its own bus owner key.
     */
    private fun getOwnerKey() = this.javaClass.name + this + locationInfo?.locationName

    /**
     * The cache is requested first, and only for the PROFILE_POST tab. The network refresh follows
     * in every case.
     */
    override fun startWork() {
        if (ProfileTabType.PROFILE_POST.type == locationInfo?.tabType) {
            profilePostViewModel.loadFirstPageCache(homepageHavanaId)
        }
        launch(Dispatchers.Main) {
            refresh(true)
        }

    }

    /**
     * force is not read. What gets fetched depends only on the page and cursor the view model
     * holds when this runs.
     */
    override suspend fun refresh(force: Boolean) {

        val page = profilePostViewModel.page
        val pageCursor = profilePostViewModel.curPageCursor
        profilePostViewModel.refreshPost(
            page,
            PAGE_SIZE,
            homepageHavanaId,
            pageCursor,
            locationInfo?.tabType
        )
    }

    /**
     * Both load-more and retry request the current page. Because the page advances only after
     * non-cache data arrives, a retry asks for the same page again.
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

    fun onTabReselected() {
        rvProfile.scrollToPosition(0)
    }

    /**
     * reset runs before refresh in one coroutine, so the fetch uses the page and cursor as reset
     * leaves them.
     */
    fun resetAndRefresh() {
        launch(Dispatchers.Main) {
            profilePostViewModel.reset()
            refresh(true)
        }
    }

    /**
     * Releases this list's players first and then broadcasts VideoReleaseEvent, so a resumed
     * instance elsewhere can restart its own playback.
     */
    override fun onDestroy() {
        videoAutoPlayManager.releaseAllVideos(rvProfile)
        LiveEventBus.send(VideoReleaseEvent(), false)
        super.onDestroy()
    }

    // 在 Fragment 生命周期中添加视频管理
    override fun onPause() {
        super.onPause()
        videoAutoPlayManager.pauseAllVideos(rvProfile)
    }

    /**
     * PAGE_SIZE is both the size requested from the view model and the threshold that
     * updateAdapterData uses to detect the last page.
     */
    companion object {
        const val KEY_LOCATION = "community_location_info"
        const val KEY_POST_ID = "postId"
        const val VALUE_TRUE = "true"
        const val PAGE_SIZE = 10

        /**
         * Stores locationInfo under KEY_LOCATION and the id under "uid", the two keys initData
         * reads back.
         */
        fun newInstance(
            locationInfo: ProfilePostInfo.ProfileLocationInfo,
            havanaId: String? = null
        ): ProfilePostFragment {
            val fragment = ProfilePostFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_LOCATION, locationInfo)
            bundle.putString("uid", havanaId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
