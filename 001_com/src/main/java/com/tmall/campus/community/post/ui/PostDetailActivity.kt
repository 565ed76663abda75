/*
 * Shows one community post and its comments. The post id, an optional preload string and an
 * optional serialized post come from the launching intent; PostViewModel is asked for cached
 * first-page data and the first page of comments, and the screen renders what arrives on
 * postDetailInfo and loadState. The RecyclerView uses one adapter chain built by
 * QuickAdapterHelper: the post body module, a comment-count row, the paged comments, then a
 * trailing load-more footer whose callbacks come back to onLoad and onFailRetry. The current
 * PostInfo is mutable state shared across the class; like, vote, follow, flower, download and
 * comment events from LiveEventBus edit it in place and then re-bind or notify the header
 * adapters. Local like and comment count changes are also sent back out on the bus.
 */
package com.tmall.campus.community.post.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.didi.drouter.annotation.Router
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.taobao.login4android.broadcast.LoginAction
import com.taobao.orange.util.MD5Util
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.apicenter.getErrorIcon as getErrorIconOf
import com.tmall.campus.apicenter.getErrorMsg as getErrorMsgOf
import com.tmall.campus.apicenter.getErrorTip as getErrorTipOf
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.post.PostDetailCacheHelper
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.adapter.CommentAdapter
import com.tmall.campus.community.post.adapter.CommentNumAdapter
import com.tmall.campus.community.post.adapter.PostModuleAdapter
import com.tmall.campus.community.post.bean.PostUserInfoMapper
import com.tmall.campus.community.post.manager.AttentionManager
import com.tmall.campus.community.post.manager.VoteManager
import com.tmall.campus.community.showCommunityLoading
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.QuickAdapterHelper
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.bean.DownloadInfo
import com.tmall.campus.ui.bean.FlowerRankInfo
import com.tmall.campus.ui.bean.FlowerRankInfoEvent
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PostUserInfo
import com.tmall.campus.ui.bean.VideoReleaseEvent
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.enums.PostOperate
import com.tmall.campus.ui.event.DownloadEvent
import com.tmall.campus.ui.util.CommunityFirstLikeUtil
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.SocialAuthMarkUtil
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.AttentionEvent
import com.tmall.campus.ui.widget.community.CommentPostEvent
import com.tmall.campus.ui.widget.community.CommunityResManager
import com.tmall.campus.ui.widget.community.CommunityUIUtils
import com.tmall.campus.ui.widget.community.LikePostEvent
import com.tmall.campus.ui.widget.community.PostDetailRefreshEvent
import com.tmall.campus.ui.widget.community.PostShareHelper
import com.tmall.campus.ui.widget.community.VoteEvent
import com.tmall.campus.ui.widget.dialog.PAGAnimationDialog
import com.tmall.campus.ui.widget.dialog.PublicAndDeletePostBottomDialog
import com.tmall.campus.ui.widget.dialog.ShareAndReportBottomDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.UserInfo
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.applyVipNicknameStyle
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.CommentKVPreferences
import com.tmall.common.community.VideoAutoPlayManager

import kotlinx.coroutines.Dispatchers

import org.libpag.PAGView

/**
 * Routed screen for a single post; it is also the load-more listener of the comment footer and
 * implements AttentionCallback for follow results.
 */
@Router(path = "/post/detail")
class PostDetailActivity : BaseActivity(), TrailingLoadStateAdapter.OnTrailingListener, AttentionCallback {
    /**
     * Post id kept as a string; every network call converts it with toLongOrNull and does nothing
     * when it is not numeric.
     */
    var postId: String? = null
    /**
     * Passed unchanged to loadFirstPageCache in startWork.
     */
    private var preload: String? = null
    /**
     * Current post, as last set by updateData; null until the first successful load, so every
     * reader goes through ?. and most actions do nothing before then.
     */
    var postInfo: PostInfo? = null
    /**
     * Post object handed in by the caller; when it is present, startWork passes false instead of
     * true as the second argument of loadFirstPageComment.
     */
    var outerPostInfo: PostInfo? = null
    /**
     * Simple class name used as the source tag of LikePostEvent, so the like observer can
     * recognise and skip events this activity sent itself.
     */
    private val source = this::class.java.simpleName
    /**
     * Encrypted form of the logged-in uid; updateChatEntrance compares it with the author id, and
     * the LoginAction observer recomputes it after a login.
     */
    private var loginUserId: String? = null
    /**
     * Author id copied from postInfo in updateData; the follow actions and flower sending return
     * early while it is null.
     */
    private var havanaId: String? = null
    /**
     * Author follow status captured by updateData and sent by the title-bar follow button; nothing
     * else in this class reassigns it.
     */
    private var lastFollowStatus: String? = null

    /**
     * Views are looked up lazily on first access through findViewById, so the layout from
     * getLayoutId has to be set before any of them is touched.
     */
    val refreshLayout : SmartRefreshLayout by lazy { findViewById(R.id.refresh_layout) }
    private val ivBack : ImageView by lazy { findViewById(R.id.iv_back) }
    private val ivMore : ImageView by lazy { findViewById(R.id.iv_more) }
    private val tvPostDetailTitle : TextView by lazy { findViewById(R.id.tv_post_detail_title) }

    private val clPostDetail: ConstraintLayout by lazy { findViewById(R.id.cl_post_detail) }

    private val ivHeader : ImageView by lazy { findViewById(R.id.iv_header) }
    private val tvNickName : TextView by lazy { findViewById(R.id.tv_nikename) }
    private val ivGender : ImageView by lazy { findViewById(R.id.iv_gender) }
    private val tvCampus : TextView by lazy { findViewById(R.id.tv_campus) }
    private val clAttention : ConstraintLayout by lazy { findViewById(R.id.cl_attention) }
    private val tvAttention : TextView by lazy { findViewById(R.id.tv_attention) }
    val rvPostDetail : RecyclerView by lazy { findViewById(R.id.rv_post_detail) }

    val etComment : EditText by lazy { findViewById(R.id.et_comment) }
    val ivLike : ImageView by lazy { findViewById(R.id.iv_like) }
    val clChat : ConstraintLayout by lazy { findViewById(R.id.cl_input_chat) }

    val groupContent : Group by lazy { findViewById(R.id.group_content) }

    val pagLike : PAGView by lazy { findViewById(R.id.pag_like) }
    val tvLikeNum : TextView by lazy { findViewById(R.id.tv_like_num) }
    /**
     * Created in initAdapter; because it is lateinit, any use before initComments runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commentAdapter: CommentAdapter

    private lateinit var commentNumAdapter: CommentNumAdapter
    private val mapper: PostUserInfoMapper by lazy { PostUserInfoMapper() }
    /**
     * Header adapter for the post body; after postInfo is mutated in place, the code reassigns its
     * item to show the edited object again.
     */
    lateinit var postModuleAdapter: PostModuleAdapter
    /**
     * Scoped to this activity through ViewModelProvider, so it outlives configuration changes;
     * initComments gives it the comment adapter.
     */
    internal val viewModel : PostViewModel by lazy { ViewModelProvider(this).get(PostViewModel::class.java) }
    private val attentionManager : AttentionManager by lazy { AttentionManager(this,this) }
    /**
     * Combines commentAdapter with the two header adapters and the trailing footer;
     * viewModel.loadState drives its trailingLoadState.
     */
    lateinit var adapterHelper : QuickAdapterHelper
    private val voteManager: VoteManager by lazy { VoteManager(this) }

    override fun getLayoutId(): Int
        = R.layout.activity_post_detail

    /**
     * Created on first use; playback is checked after each post load and when scrolling stops,
     * paused in onPause and released in onDestroy.
     */
    private val videoAutoPlayManager: VideoAutoPlayManager by lazy {
        VideoAutoPlayManager()
    }

    /**
     * Kept so onDestroy can drop a delayed sendFlower posted from the flower board.
     */
    private var handler: Handler? = null

    /**
     * Reads the intent extras; a missing or blank postId shows the not-found error view at once,
     * otherwise any error view is hidden.
     */
    override fun initData() {
        postId = intent.getStringExtra("postId")
        preload = intent.getStringExtra("preload")
        outerPostInfo = intent.getSerializableExtra("postInfo") as? PostInfo

        loginUserId = DecryptUtil.encryptUserId(UserCenter.getUIDSync())
        if (postId.isNullOrBlank()) {
            showErrorView(iconRes = R.drawable.ic_post_not_found, subtitle = Resource.getString(R.string.post_not_found))
        } else {
            hideErrorView()
        }
    }


    /**
     * Order matters: initComments builds the adapters that the observer from registerDataChange
     * and the listeners write to.
     */
    override fun initView() {
        setStatusBar()
        initComments()
        registerDataChange()
        // The comment input gets its click handling only when a post id exists.
        postId?.let { CommentHelper(this).handleInputClick(etComment, it) }
        registerListeners()
    }

    override fun isAllowLoading(): Boolean {
        return super.isAllowLoading()
    }

    private fun setStatusBar() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    //更多按钮点击
    fun onMoreClicked() {
        launch(Dispatchers.Main) {
            PostDetailUtils.verifyLogin(true) {
                // isOwn is read as a strict boolean: only the exact text "true" opens the
                // public/delete sheet, while anything else, null included, opens share and report.
                if (postInfo?.isOneself?.toBooleanStrictOrNull() == true) {
                    showPublicAndDeleteDialog()
                } else {
                    showShareAndReportDialog()
                }
            }
        }
    }

    //显示公开与删除帖子的底部弹窗
    fun showPublicAndDeleteDialog() {
        // A missing post counts as not public.
        val isPublicStatus = (postInfo?.isPublic()) ?: false
        val publicAndDeletePostBottomDialog = PublicAndDeletePostBottomDialog.newInstance(isPublicStatus)
        // Making the post public reloads it through startWork once the confirmation flow calls
        // back, while deleting closes the screen instead.
        publicAndDeletePostBottomDialog.setOnPublicListener {
            PostDetailUtils.showPublicOrDeleteDialog(this, PostOperate.MAKE_PUBLIC,postId?.toLongOrNull()) {
                startWork()
            }
        }
        publicAndDeletePostBottomDialog.setOnDeleteListener {
            PostDetailUtils.showPublicOrDeleteDialog(this, PostOperate.DELETE,postId?.toLongOrNull()) {
                finish()
            }
        }
        publicAndDeletePostBottomDialog.onSharePostListener = {
           onSharePost()
        }
        // The first sheet item is hidden when status parses to 0 or 1, or when teamStatus is "1";
        // a null or non-numeric status is never in the range, because the Int? contains check
        // returns false, so teamStatus alone decides then. Example: status "1" hides the item, and
        // status "2" with teamStatus "0" keeps it.
        val statusRange = 0..1
        if (postInfo?.status?.toIntOrNull() in statusRange) {
            publicAndDeletePostBottomDialog.setFirstItemVisibility(View.GONE)
        } else if (postInfo?.teamStatus == "1") {
            publicAndDeletePostBottomDialog.setFirstItemVisibility(View.GONE)
        }
        publicAndDeletePostBottomDialog.show(supportFragmentManager, "PublicAndDeletePostBottomDialog")
    }

    //分享帖子
    private fun onSharePost() {
        postInfo?.let {
            PostShareHelper(this,it).onSharePost()
        }
    }

    fun showShareAndReportDialog() {
        val isPublicStatus = (postInfo?.isPublic()) ?: false
        // The second dialog flag is the inverse of having paid content, so a post with any
        // paidContent object passes false.
        val paidContent = postInfo?.paidContent != null
        val shareAndReportDialog = ShareAndReportBottomDialog.newInstance(isPublicStatus,paidContent.not())
        shareAndReportDialog.setOnShareListener {
            onSharePost()
        }
        shareAndReportDialog.setOnReportListener {
            PostDetailUtils.reportUserPost(this, postInfo?.user?.id, postId)
        }
        shareAndReportDialog.setOnSendFlowerListener {
            sendFlowerFromDialog()
            Logger.viewClick("page_zdz_pagedetail", BlockEnum.PAGEDETAIL_SEND_FLOWER.block) // 赠送小花btn
        }
        shareAndReportDialog.show(supportFragmentManager, "ShareAndReportBottomDialog")
    }

    private fun sendFlowerFromDialog() {
        // Needs both the post id and the author id; without either, the flower action is skipped
        // silently.
        val id = postId ?: return
        val havanaId = this.havanaId ?: return
        sendFlower(id, havanaId)
    }

    private fun showFlowerBoard(id: String, havanaId: String) {
        // The rank dialog's callback schedules sendFlower 100 ms later on the main looper; the
        // handler is stored so onDestroy can cancel that pending send if the screen closes first.
        val dialog = FlowerRankDialog.newInstance(FlowerBizType.DZ_POST.type, id) {
            handler = Handler(Looper.getMainLooper()).also {
                it.postDelayed ({
                    sendFlower(id, havanaId)
                }, 100)
            }
        }
        dialog.show(supportFragmentManager, null)
    }

    private fun sendFlower(id: String, havanaId: String) {
        // A flower to one's own post is refused with a toast before any other check; when postInfo
        // is still null this check is skipped and the flow goes on.
        postInfo?.let {
            if (it.isOneself?.toBooleanStrictOrNull() == true) {
                ToastUtils.showToast(Resource.getString(R.string.not_send_flower_to_oneself))
                return
            }
        }
        launch(Dispatchers.Main) {
            // checkSendFlower gates the action, and PostDetailSendFlowerAction is built and
            // invoked at once inside its callback.
            PostUtils.checkSendFlower(this@PostDetailActivity) {
                PostDetailSendFlowerAction(id, havanaId, this@PostDetailActivity)()
            }
        }
    }

    /**
     * Applies a follow status only when it belongs to this post's author, then reassigns the same
     * postInfo to the module adapter; lastFollowStatus and the title-bar button are not touched
     * here.
     */
    fun makeAttention(havanaId: String?, followStatus: String?){
        if (postInfo?.user?.id == havanaId)  {
            postInfo?.user?.followedStatus = followStatus
            postModuleAdapter.item = postInfo
        }
    }

    /**
     * Ignores events for other posts and null rank info; otherwise it stores the board on postInfo
     * and reassigns the module item.
     */
    fun makeFlowerRankInfo(postId: String?, flowerRankInfo: FlowerRankInfo?) {
        if (postInfo?.id == postId && flowerRankInfo != null) {
            postInfo?.pointLeaderboard = flowerRankInfo
            postModuleAdapter.item = postInfo
        }
    }

    /**
     * Download progress goes to item 0 of the module adapter as a partial payload under
     * key_download_file rather than as a full rebind; a null id or status returns before
     * notifying.
     */
    fun makeDownLoadView(postId: String?, status: String?, progress: Int?) {
        if (postInfo?.id == postId) {
            val bundle = Bundle()
            bundle.putParcelable("key_download_file", DownloadInfo(postId ?: return, status ?: return, progress))
            postModuleAdapter.notifyItemChanged(0, bundle)
        }
    }

    /**
     * Applies a vote locally. Events for other posts are ignored, and nothing changes when
     * voteManager.isAllowVote reports false for the options; a null vote or option list skips that
     * check, and the loop then does nothing.
     */
    fun makeVote(postId: String?, voteId: String?, voteOptionId: String?) {
        if (postInfo?.id == postId) {
            val voteBean = postInfo?.vote
            if (voteBean?.voteOptions?.let { voteManager.isAllowVote(it) } == false) {
                return
            }
            voteBean?.voteOptions?.forEach {
                // Only an option whose id matches, inside a vote whose id matches, is marked as
                // voted; that option's count and the vote's user and total counts each go up by
                // one, and results are switched on.
                if (voteBean.voteId == voteId && it != null && it.voteOptionId == voteOptionId) {
                    it.userVoted = VALUE_TRUE
                    // Counts are strings: null becomes "0" and non-numeric text parses as 0, so
                    // "4" turns into "5" and "abc" into "1".
                    it.votedCount = (((it.votedCount ?: "0").toIntOrNull() ?: 0) + 1).toString()
                    voteBean.votedUserCount = (((voteBean.votedUserCount ?: "0").toIntOrNull() ?: 0) + 1).toString()
                    voteBean.votedCount = (((voteBean.votedCount ?: "0").toIntOrNull() ?: 0) + 1).toString()
                    voteBean.displayResult = VALUE_TRUE
                    val bundle = Bundle()
                    bundle.putString("key_vote", voteOptionId)
                    // The partial payload carries the chosen option id under key_vote.
                    postModuleAdapter.notifyItemChanged(0, bundle)
                }
            }
        }
    }
    /**
     * Scroll distance over which the title fades out and the header block fades in; see
     * onScrolled.
     */
    private val alphaOffset = Resource.getDimens(UiR.dimen.dp_60) //透明度开始到结束的区间
    fun stopRefresh() {
        refreshLayout.finishRefresh()
    }
    /**
     * Installs the refresh header, builds the adapters, hands commentAdapter to the view model and
     * starts observing loadState.
     */
    fun initComments() {
        refreshLayout.setRefreshHeader(PostRefreshHeader(this))

        this.initAdapter()
        viewModel.commentAdapter = commentAdapter
        // Every load-state change ends the loading overlay and the pull-to-refresh animation, then
        // forwards the state to the trailing footer.
        viewModel.loadState.observe(this) {
            hideLoading()
            stopRefresh()
            adapterHelper.trailingLoadState = it
        }

        // Posted through refreshLayout's message queue, so the loading view is shown on the main
        // thread whichever thread raises the callback.
        viewModel.onLoadingAnimStart = {
            refreshLayout.post {
                showCommunityLoading()
            }
        }

        rvPostDetail.layoutManager = LinearLayoutManager(this)
    }

    /**
     * The list order is post module, comment count, comments, then the footer; insertion indexes 0
     * and 1 fix the first two.
     */
    private fun initAdapter() {
        commentAdapter = CommentAdapter()
        // An empty comment list shows layout_empty_comment through the state view.
        commentAdapter.setStateViewLayout(this, R.layout.layout_empty_comment)
        this.postModuleAdapter = PostModuleAdapter().apply {
            onAvatarClickListener = { userCenter, id ->
                PostDetailUtils.goProfilePostPage(this@PostDetailActivity, userCenter, id)
            }
            // A double tap likes with likeInDoubleClick set to true, so it never un-likes a post
            // that is already liked.
            setOnDoubleClick {
                likePost(true)
            }
            // The first argument from the module is ignored; the author id comes from havanaId, so
            // nothing happens before a post has loaded.
            setOnFollowListener { _, followStatus ->
                havanaId?.let { attentionManager.postAttention(it,followStatus, FollowChannal.POST_DETAIL) }
            }
            onGuideUpgradeListener = {
                PostDetailUtils.showUpgrade(this@PostDetailActivity)
            }
            // A vote is sent only when all three ids are non-blank.
            onVoteOptionClickListener = {
                voteId: String?, voteOptionId: String?, postId: String? ->
                if (!voteId.isNullOrBlank() && !voteOptionId.isNullOrBlank() && !postId.isNullOrBlank()) {
                    voteManager.postVote(voteId, voteOptionId, postId)
                }
            }
            onJumpToProfileListener = { userId ->
                PostDetailUtils.goProfilePostPage(context, false, userId)
            }
            // Same path as the dialog's send-flower item, but using the ids the module supplies.
            onSendFlowerListener = {id,havanaId ->
                sendFlower(id, havanaId)
                Logger.viewClick("page_zdz_pagedetail", BlockEnum.PAGEDETAIL_RESEND_FLOWER.block) // 送TA小花btn
            }
            onShowFlowerBoardListener = { id, havanaId ->
                showFlowerBoard(id, havanaId)
            }
            onLinkTagClickListener = { url ->
                CommunityUtils.navigate(this@PostDetailActivity, url)
            }
            onSpecialLinkClickListener = { link ->
                CommunityUtils.navigate(this@PostDetailActivity, link)
            }
            setFragmentManager(supportFragmentManager)
        }

        // Header row that shows the comment count; updateCommentNum reassigns its item after each
        // change.
        this.commentNumAdapter = CommentNumAdapter()


        // The custom trailing load-state adapter has this activity as its load-more listener.
        adapterHelper = QuickAdapterHelper.Builder(commentAdapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also { it.setOnLoadMoreListener(this) }).build()
        adapterHelper.addBeforeAdapter(0, postModuleAdapter)
        adapterHelper.addBeforeAdapter(1, commentNumAdapter)

        rvPostDetail.adapter = adapterHelper.adapter
        // Opening replies shows CommentDetailsDialog, with the main comment, the post id, the
        // whole post and the author id passed as serialized arguments.
        commentAdapter.onReplyShowClickListener = {
            val commentDetailsDialogFragment = CommentDetailsDialog()
            val bundle = Bundle()
            bundle.putSerializable("mainComment",it)
            bundle.putSerializable("postId", postId)
            bundle.putSerializable("postInfo", postInfo)
            bundle.putSerializable("postUserId", postInfo?.user?.id)
            commentDetailsDialogFragment.arguments = bundle
            commentDetailsDialogFragment.show(supportFragmentManager, "ShowReplyDetails")
        }
        // The post id reaches the comment adapter only here; a later postId change from
        // onNewIntent is not passed on.
        commentAdapter.updatePostId(postId)
    }

    private fun registerListeners() {
        ivBack.setOnThrottleClickListener {
            finish()
        }
        ivMore.setOnThrottleClickListener {
            onMoreClicked()
        }

        // Pull-to-refresh goes through refresh, which calls only loadFirstPageComment.
        refreshLayout.setOnRefreshListener {
            launch(Dispatchers.Main) {
                refresh(true)
            }
        }
        clChat.setOnThrottleClickListener {
            Logger.viewClick("page_zdz_pagedetail", BlockEnum.COMMUNITY_ITEM_CHAT.block) // 私信
            launch(Dispatchers.Main) {
                ChatWithAuthorHandler(this@PostDetailActivity)()
            }
        }

        ivLike.setOnThrottleClickListener { // 点赞
            Logger.viewClick("page_zdz_pagedetail", BlockEnum.COMMUNITY_ITEM_PRAISE.block)
            likePost()
        }

        // After a successful login the encrypted uid is recomputed before startWork reloads, so
        // the chat-entry check uses the new account.
        LiveEventBus.on(LoginAction::class.java).observe(this){
            launch(Dispatchers.Main) {
                if (it == LoginAction.NOTIFY_LOGIN_SUCCESS) {
                    loginUserId = DecryptUtil.encryptUserId(UserCenter.getUIDSync())
                    startWork()
                }
            }
        }

        // A deleted comment lowers the count by the comment itself plus its childCount replies,
        // then is removed from the list.
        LiveEventBus.on(CommentDeleteEvent::class.java).observe(this){
            updateCommentNum(false,it.childCount ?: 0)
            commentAdapter.deleteCommentById(it.commentId.toString())
        }
        // Added comments are inserted locally through insertNewComment, without a reload.
        LiveEventBus.on(CommentAddEvent::class.java).observe(this){
            insertNewComment(it.parentCommentId,it.refCommentId,it.refUser, it.commentId, it.content, it.audioMediaInfo)
        }

        LiveEventBus.on(CommentPraiseEvent::class.java).observe(this){
            commentAdapter.updateCommentPraiseStatus(it.commentId, it.isPraise)
        }

        LiveEventBus.on(AttentionEvent::class.java).observe(this){
            makeAttention(it.havanaId, it.followStatus)
        }
        LiveEventBus.on(VoteEvent::class.java).observe(this){
            makeVote(it.postId, it.voteId, it.voteOptionId)
        }
        LiveEventBus.on(LikePostEvent::class.java).observe(this){
            // Events from this activity carry the same source and are skipped, so a like it
            // already applied is not applied a second time.
            if (source == it.source) {
                return@observe
            }
            // Only the same post is updated, and the like bar is redrawn without animation.
            postInfo?.let { postInfo->
                if(postInfo.id != it.id) {
                    return@observe
                }
                postInfo.isPraise = it.isPraise.toString()
                postInfo.praiseCount = it.praiseCount
                updateLikeStatus(false)
            }
        }
        LiveEventBus.on(DownloadEvent::class.java).observe(this){
            makeDownLoadView(it.fileId, it.status, it.progress)
        }
        LiveEventBus.on(FlowerRankInfoEvent::class.java).observe(this){
            makeFlowerRankInfo(it.postId, it.flowerRankInfo)
        }
        // The title-bar follow button sends lastFollowStatus, the status captured by updateData.
        clAttention.setOnThrottleClickListener {
            havanaId?.let { id -> attentionManager.postAttention(id,lastFollowStatus, FollowChannal.POST_DETAIL) }
        }


        rvPostDetail.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Alpha comes from the total scroll offset: the title fades out over the first
                // half of alphaOffset, while the header block fades in over all of it. With an
                // alphaOffset of 120 px, at 30 px the title alpha is 0.5 and the header 0.25; at
                // 60 px the title is 0 and the header 0.5; at 120 px the header is 1.
                val scrollY = rvPostDetail.computeVerticalScrollOffset()
                tvPostDetailTitle.alpha = 1 -  scrollY.toFloat() / (alphaOffset / 2)
                clPostDetail.alpha = scrollY.toFloat() / alphaOffset
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Video playback is checked again only when scrolling stops, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkAndPlayVisibleVideo()
                }
            }
        })
    }

    private fun checkAndPlayVisibleVideo() {
        videoAutoPlayManager.manageAllVideoPlayback(rvPostDetail)
    }


    /**
     * A successful response with data renders the post and restarts video selection; anything
     * else, including a null response, shows an error view built from its code, which defaults to
     * UNKNOWN.
     */
    private fun registerDataChange() {
        viewModel.postDetailInfo.observe(this){
            launch(Dispatchers.Main) {
                val data = it?.data
                if (it?.isSuccessful() == true && data != null) {
                    updateData(data)
                    checkAndPlayVideo()
                } else {
                    val code = it?.code ?: ErrorCode.UNKNOWN
                    showErrorView(getErrorIcon(code), getErrorMsg(code), getErrorTip(code), false)
                }
            }
        }
    }

    /**
     * Refreshes the whole screen from a loaded post. It replaces postInfo and the author fields,
     * redraws the title bar, like bar and chat entry, re-binds both header adapters and posts
     * PostDetailRefreshEvent on the bus; a null argument changes nothing.
     */
    fun updateData(data: PostInfo?) {
        if (data == null) {
            return
        }
        postInfo = data
        havanaId = data.user?.id
        lastFollowStatus = data.user?.followedStatus

        updateTitleBar(data)

        commentAdapter.updatePostUserId(data.user?.id)

        // Hides any like animation view left from before, so the new state starts static.
        pagLike.gone()
        updateLikeStatus(false)
        updateChatEntrance()
        postModuleAdapter.item = data
        commentNumAdapter.item = data
        LiveEventBus.send(PostDetailRefreshEvent(data), false)
    }

    fun updateTitleBar(data: PostInfo) {
        data.user?.let {
            // A blank avatar URL falls back to the default avatar from UserCenter.
            val avatar = if (!it.avatarUrl.isNullOrBlank()) it.avatarUrl else UserCenter.getDefaultAvatar()
            avatar?.let { url ->
                ivHeader.load(url, UiR.drawable.avatar_placeholder, isCircle = true)
            }
            it.campusNickName?.let { nickName ->
                tvNickName.text = nickName
            }
            // 设置vip昵称样式
            tvNickName.applyVipNicknameStyle(it.vipType)
            if (!it.campusName.isNullOrBlank()) {
                tvCampus.visible()
                tvCampus.text = it.campusName
            } else {
                tvCampus.gone()
            }
            // Sex "0" and "1" choose the woman and man icons and other values hide the icon, while
            // a null sex leaves the view as it was.
            it.sex?.let {
                if (it == "0") {
                    ivGender.visible()
                    ivGender.setImageResource(UiR.drawable.ic_gender_woman)
                } else if (it == "1") {
                    ivGender.visible()
                    ivGender.setImageResource(UiR.drawable.ic_gender_man)
                } else {
                    ivGender.gone()
                }
            }
            // A verified social auth that has a type reuses the gender view for the auth mark,
            // replacing the gender icon set just above.
            if (it.socialAuthStatus == AuthStatus.AUTHENTICATED.value && !it.socialAuthType.isNullOrBlank()) {
                ivGender.visible()
                SocialAuthMarkUtil.setImageConfig(imageView = ivGender, socialAuthType = it.socialAuthType)
            }
            // The follow button is redrawn only when a status is present.
            it.followedStatus?.let { status ->
                updateAttentionView(status)
            }
        }
    }

    /**
     * Maps a follow status to the button's look. UNKNOWN hides the button for a logged-in user and
     * shows the follow style when logged out; a status outside these five cases leaves the view
     * unchanged.
     */
    fun updateAttentionView(status: String?) {
        when(status) {
            FollowStatus.UNKNOWN.status -> {
                if (UserCenter.isLoginSync()) {
                    clAttention.gone()
                } else {
                    clAttention.visible()
                    clAttention.background = Resource.getDrawable(UiR.drawable.bg_post_attention)
                    tvAttention.text = Resource.getString(UiR.string.post_attention)
                    tvAttention.setTextColor(Resource.getColor(UiR.color.ct_official_tag))
                }
            }
            FollowStatus.FOLLOWED.status -> {
                clAttention.visible()
                clAttention.background = Resource.getDrawable(UiR.drawable.bg_post_attentioned)
                tvAttention.text = Resource.getString(UiR.string.post_attentioned)
                tvAttention.setTextColor(Resource.getColor(UiR.color.color_BFBFBF))
            }
            FollowStatus.UNFOLLOW.status -> {
                clAttention.visible()
                clAttention.background = Resource.getDrawable(UiR.drawable.bg_post_attention)
                tvAttention.text = Resource.getString(UiR.string.post_attention)
                tvAttention.setTextColor(Resource.getColor(UiR.color.ct_official_tag))
            }
            FollowStatus.FANS_FOLLOWED.status -> {
                clAttention.visible()
                clAttention.background = Resource.getDrawable(UiR.drawable.bg_post_attention)
                tvAttention.text = Resource.getString(UiR.string.post_attention_back)
                tvAttention.setTextColor(Resource.getColor(UiR.color.ct_official_tag))
            }
            FollowStatus.ALL_FOLLOWED.status -> {
                clAttention.visible()
                clAttention.background = Resource.getDrawable(UiR.drawable.bg_post_attentioned)
                tvAttention.text = Resource.getString(UiR.string.post_attention_each_other)
                tvAttention.setTextColor(Resource.getColor(UiR.color.color_BFBFBF))
            }
        }
    }

    /**
     * Builds a local comment for the current user, adds it through insertComment and raises the
     * comment count by one.
     */
    fun insertNewComment(parentId: String?,refId: String?,refUser: PostUserInfo?,commentId: String?,content: String?,
                         audioMediaInfo: PostInfo.AudioMediaInfo? = null) {
        // The current time in milliseconds, as a string, becomes the comment time.
        val currentTime = System.currentTimeMillis().toString() //时间戳
        val user : UserInfo? = UserCenter.getUserLiveData().value
        // The current user is mapped with -1 as the second argument; a null user leaves the
        // comment's author info null.
        val userInfo  = user?.let { mapper.transform(it, -1) }
        // Fields are positional in PostInfo.Comment's constructor; audio comments get the AUD
        // source type and all others get null.
        val comment = PostInfo.Comment(commentId,content,currentTime, "true",userInfo, "false", "0",
            parentId,refId,refUser, 0, null, null,
            if (audioMediaInfo != null) CommunitySourceType.AUD.type else null, null, audioMediaInfo)
        commentAdapter.insertComment(comment)
        updateCommentNum(true,0)
    }

    /**
     * Removes the cached detail for this id before showing the not-found view.
     */
    fun showPostNotFound() {
        // 帖子不存在，清理缓存
        postId?.let { PostDetailCacheHelper.remove(it) }
        showErrorView(R.drawable.ic_post_not_found, null, Resource.getString(R.string.post_not_found), false)
    }

    /**
     * UNKNOWN errors use this module's own icon and tip with no message, while other codes take
     * the apicenter helpers' values.
     */
    fun getErrorIcon(errorCode: ErrorCode): Int  {
        return if (errorCode == ErrorCode.UNKNOWN) R.drawable.ic_post_detail_error else errorCode.getErrorIconOf()
    }

    fun getErrorMsg(errorCode: ErrorCode): String? {
        return if (errorCode == ErrorCode.UNKNOWN) null else errorCode.getErrorMsgOf()
    }

    fun getErrorTip(errorCode: ErrorCode): String {
        return if (errorCode == ErrorCode.UNKNOWN) Resource.getString(R.string.comment_common_error) else errorCode.getErrorTipOf()
    }

    /**
     * Loads the cached first page, then the first comment page; it stops silently when postId is
     * missing or not a Long.
     */
    override fun startWork() {
        launch(Dispatchers.Main) {
            val idValue = postId ?: return@launch
            val id = idValue.toLongOrNull() ?: return@launch
            viewModel.loadFirstPageCache(id, preload, outerPostInfo)
            // The second flag is true only when the caller passed no post in.
            viewModel.loadFirstPageComment(id, outerPostInfo == null)
        }
    }

    /**
     * 点赞
     */
    fun likePost(likeInDoubleClick: Boolean = false) {
        // Toggles the like optimistically: login comes first, a running like animation blocks
        // repeat taps, and a double tap never un-likes. The local count and icon change before
        // praisePost is called.
        launch(Dispatchers.Main) {
            if (!UserCenter.isLogin()) {
                UserCenter.startLogin()
                return@launch
            }
            if (pagLike.isPlaying) {
                return@launch
            }
            postInfo?.let {
                if (likeInDoubleClick && it.isPraise?.toBooleanStrictOrNull() == true) {
                    // 双击时候不对点赞状态进行反转
                    return@launch
                }
                // An un-like hides the animation view, decrements the count and redraws with
                // isClick true, but no animation plays because isPraise is now "false"; a like
                // vibrates, increments the count and redraws, and the animation plays.
                if (it.isPraise?.toBooleanStrictOrNull() == true) {
                    pagLike.gone()
                    updateLikeNum(false)
                    updateLikeStatus(true)
                    this@PostDetailActivity.postId?.toLongOrNull()?.let { id ->
                        viewModel.praisePost(id, false)
                    }
                } else {
                    VibratorUtil.thumbUpVibration()
                    updateLikeNum(true)
                    updateLikeStatus(true)
                    this@PostDetailActivity.postId?.toLongOrNull()?.let { id ->
                        viewModel.praisePost(id, true)
                    }
                }
            }
        }
    }

    /**
     * Redraws the like icon, count colour and count text from postInfo; when isClick is true and
     * the post is liked, it also plays the like animation.
     */
    fun updateLikeStatus(isClick: Boolean) {
        postInfo?.let {
            if (it.isPraise?.toBooleanStrictOrNull() == true) {
                val specialLikeImg = it.themeInfo?.spLikeImg?.url
                val specialColor = it.themeInfo?.likeTxtColor?.hex
                // A theme like image is used only if it is already on disk: the file is looked up
                // in the community resource folder by the MD5 of its URL, and the default liked
                // icon is the fallback.
                if (!specialLikeImg.isNullOrBlank()) {
                    var file = FileUtils.findFile(CommunityResManager.COMMUNITY_RESOURCE_PATH, MD5Util.md5(specialLikeImg))
                    if (file != null ) {
                        pagLike.gone()
                        ivLike.visible()
                        ivLike.load(file)
                    } else {
                        ivLike.setImageResource(R.drawable.ic_input_liked)
                    }
                } else {
                    ivLike.setImageResource(R.drawable.ic_input_liked)
                }
                // The theme colour hex is parsed with safeParseColor; without one, the default
                // liked colour is used.
                if(!specialColor.isNullOrBlank()) {
                    tvLikeNum.setTextColor(Resource.safeParseColor(specialColor))
                } else {
                    tvLikeNum.setTextColor(Resource.getColor(UiR.color.color_FF485E))
                }
                if (isClick) {
                    playLikePag(it)
                }
            } else {
                ivLike.setImageResource(R.drawable.ic_input_like)
                tvLikeNum.setTextColor(Resource.getColor(UiR.color.color_999999))
            }
            // The count is hidden when it is zero, negative or unparsable, so "-2", "x" and "0"
            // all hide it, while "7" shows "7"; the raw string is displayed, not the parsed
            // number.
            val likeCount = it.praiseCount?.toIntOrNull() ?: 0
            if (maxOf(likeCount, 0) == 0) {
                tvLikeNum.gone()
            } else {
                tvLikeNum.visible()
                tvLikeNum.text = it.praiseCount
            }
        }
    }

    /**
     * Chooses between a full-screen themed animation dialog and the inline like animation.
     */
    fun playLikePag(postInfo: PostInfo) {
        val specialTopicId = postInfo.themeInfo?.matchedTopicId
        // The themed dialog plays only when the post matches a topic and CommunityFirstLikeUtil
        // still allows it for that topic; each play is then recorded against the topic.
        if (!specialTopicId.isNullOrBlank() && CommunityFirstLikeUtil.canShowSpecialLike(specialTopicId)) { // 点赞时播放动画次数已满的情况下不再播放
            val specialLikeImg = postInfo.themeInfo?.bigSpLikeImg
            var path : String? = null
            specialLikeImg?.url?.let {
                 // The big image is found locally by the MD5 of its URL; if it is not on disk,
                 // path stays null and the dialog receives null.
                 var file = FileUtils.findFile(CommunityResManager.COMMUNITY_RESOURCE_PATH, MD5Util.md5(it))
                if (file != null ) {
                    path = file.path
                }
            }
            var pagDialog = PAGAnimationDialog.newInstance(path, true)
            pagDialog.show(supportFragmentManager)
            CommunityFirstLikeUtil.recordLike(specialTopicId)
        } else {
            // The inline animation plays once from the bundled asset, and the listener added below
            // hides the view afterwards.
            pagLike.visible()
            pagLike.setPath(LIKE_POST_PAG)
            pagLike.setRepeatCount(1)
            pagLike.safePlay()
            // A new listener is added on every play; it removes itself when the animation ends or
            // is cancelled, and hides the view at the end.
            pagLike.addListener(PagLikeAnimationListener(pagLike))
        }
    }

    //更新聊天入口
    private fun updateChatEntrance() {
        // Chat with the author is hidden when the logged-in user is the author; nothing changes
        // before a post loads.
        postInfo?.let {
            if (loginUserId == it.user?.id) {
                clChat.gone()
            } else {
                clChat.visible()
            }
        }
    }

    /**
     * Adjusts the stored like count and isPraise, and sends a LikePostEvent tagged with source;
     * negative or unparsable counts are treated as 0.
     */
    fun updateLikeNum(like: Boolean) {
        postInfo?.let {
            val likeCount = it.praiseCount?.toLongOrNull() ?: 0L
            val num = maxOf(likeCount, 0)
            // isPraise is set before the count check, so an un-like at count 0 still sets it to
            // "false" but sends no event and keeps the count. Example: "12" liked becomes "13",
            // and "0" un-liked stays "0".
            it.isPraise = like.toString()
            if (like) {
                postInfo?.id?.let { id: String ->
                    val likeCount = (num + 1).toString()
                    LiveEventBus.send(LikePostEvent(id, true, likeCount, source), false)
                }
                it.praiseCount = (num + 1).toString()
            } else {
                if (num > 0) {
                    postInfo?.id?.let { id: String ->
                        val likeCount = (num - 1).toString()
                        LiveEventBus.send(LikePostEvent(id, false, likeCount, source), false)
                    }
                    it.praiseCount = (num - 1).toString()
                } else {
                    return
                }
            }

        }
    }

    /**
     * Adjusts the comment count. plus adds one; minus removes the comment and its childCount
     * replies, so 10 with 3 children becomes 6. A minus at count 0 does nothing; every other
     * change is sent as CommentPostEvent and re-binds the count row.
     */
    fun updateCommentNum(plus: Boolean, childCount: Int) {
        postInfo?.let {
            val commentCountInt = it.commentCount?.toIntOrNull() ?: 0
            val num = maxOf(commentCountInt, 0)
            if (plus) {
                // Sets the shared companion flag that marks a comment as added; this class never
                // sets it back to false.
                isPlusCommentNum = true
                it.commentCount = (num + 1).toString()
                postInfo?.id?.let { id: String ->
                    val commentCount = (num + 1).toString()
                    LiveEventBus.send(CommentPostEvent(id, commentCount), false)
                }
            } else {
                if (num > 0) {
                    val commentCount = (num - 1 - childCount)
                    postInfo?.id?.let { id: String ->
                        LiveEventBus.send(CommentPostEvent(id, commentCount.toString()), false)
                    }
                    postInfo?.commentCount = commentCount.toString()
                } else {
                    return
                }
            }
            commentNumAdapter.item = postInfo
        }
    }

    /**
     * Only postId is replaced here: nothing is reloaded, and preload and outerPostInfo keep their
     * earlier values.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.postId = intent?.getStringExtra("postId")
    }

    /**
     * Footer load-more and retry both request the next comment page for a numeric postId.
     */
    override fun onLoad() {
        launch {
            postId?.toLongOrNull()?.let {
                viewModel.loadMoreComment(it)
            }
        }
    }

    override fun onFailRetry() {
        launch {
            postId?.toLongOrNull()?.let {
                viewModel.loadMoreComment(it)
            }
        }
    }

    /**
     * Reloads the first page of comments for a numeric postId; a missing or non-numeric id does
     * nothing.
     */
    override suspend fun refresh(force: Boolean) {
        postId?.let { postId ->
            postId.toLongOrNull()?.let {
                viewModel.loadFirstPageComment(it)
            }
        }
    }

    override fun getTrackPageName(): String {
        return "page_zdz_pagedetail"
    }

    /**
     * Releases every player before scanning, so no player left from earlier content keeps running,
     * then starts what is visible.
     */
    fun checkAndPlayVideo() {
        videoAutoPlayManager.releaseAllVideos(rvPostDetail)
        checkAndPlayVisibleVideo()
    }

    /**
     * Removes this post's entry from CommentKVPreferences, cancels a pending flower send, releases
     * the video players and posts VideoReleaseEvent, all before super.onDestroy.
     */
    override fun onDestroy() {
        CommunityUIUtils.getPostIDKey(postId)?.let {
            if (CommentKVPreferences.containsKey(it)) {
                CommentKVPreferences.remove(it)
            }
        }
        handler?.removeCallbacksAndMessages(null)
        videoAutoPlayManager.releaseAllVideos(rvPostDetail)
        LiveEventBus.send(VideoReleaseEvent(), false)
        super.onDestroy()
    }

    /**
     * Pauses video when the screen leaves the foreground; nothing in onPause's counterpart here
     * resumes it, and only the load or scroll-idle checks start playback.
     */
    override fun onPause() {
        super.onPause()
        videoAutoPlayManager.pauseAllVideos(rvPostDetail)
    }

    /**
     * Follow result: redraws the title-bar button and updates the author's status in postInfo;
     * lastFollowStatus is not updated.
     */
    override fun updateFollowView(havanaId: String, followStatus: String) {
        updateAttentionView(followStatus)
        makeAttention(havanaId, followStatus)
    }

    companion object {
        /**
         * Asset path of the inline like animation.
         */
        const val LIKE_POST_PAG = "assets://pag/big_post_like.pag"
        /**
         * String form of true, written into the string-typed vote flags in makeVote.
         */
        const val VALUE_TRUE = "true"
        /**
         * Companion state, so it is shared by every instance in the process; updateCommentNum sets
         * it when a comment is added.
         */
        var isPlusCommentNum: Boolean = false // 是否新增了评论
    }
}
