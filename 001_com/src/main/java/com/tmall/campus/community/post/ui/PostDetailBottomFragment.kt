/*
 * Shows one post with its comment list in a single RecyclerView, and a bottom bar for liking the
 * post, opening a chat with its author and writing a comment. The post body comes from
 * PostModuleAdapter, which is placed ahead of CommentAdapter inside one QuickAdapterHelper;
 * PostViewModel loads the cached first page, the first comment page and later pages. updateData
 * stores the current PostInfo in postInfo, and the like, comment, vote, follow and flower handlers
 * change that object in place and then refresh the views or the post item. LiveEventBus events
 * keep this screen in step with other screens, and like and comment count changes are broadcast
 * back. initView reads postId, so initData must run before it, and the count and like methods do
 * nothing until updateData has set postInfo.
 */
package com.tmall.campus.community.post.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.api.DRouter
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.post.PostDetailCacheHelper
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.adapter.CommentAdapter
import com.tmall.campus.community.post.adapter.PostModuleAdapter
import com.tmall.campus.community.post.bean.PostUserInfoMapper
import com.tmall.campus.community.post.manager.AttentionManager
import com.tmall.campus.community.post.manager.VoteManager
import com.tmall.campus.community.showCommunityLoading
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter.OnTrailingListener
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.bean.DownloadInfo
import com.tmall.campus.ui.bean.FlowerRankInfo
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PostUserInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.event.DownloadEvent
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.AttentionEvent
import com.tmall.campus.ui.widget.community.CommentPostEvent
import com.tmall.campus.ui.widget.community.CommunityUIUtils
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.LikePostEvent
import com.tmall.campus.ui.widget.community.VoteEvent
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.CommentKVPreferences
import kotlinx.coroutines.Dispatchers
import org.libpag.PAGView
import com.tmall.campus.ui.bean.FlowerRankInfoEvent

class PostDetailBottomFragment : BaseFragment(),
    OnTrailingListener, AttentionCallback {

    /**
     * Tags every LiveEventBus observer here and is sent as the source of LikePostEvent, so this
     * fragment can skip its own like broadcasts.
     */
    val source = PostDetailBottomFragment::class.java.simpleName

    lateinit var rvPostDetail: RecyclerView
    lateinit var etComment: EditText
    lateinit var ivLike: ImageView
    lateinit var clChat: ConstraintLayout
    lateinit var pagLike: PAGView
    lateinit var tvLikeNum: TextView
    lateinit var tvCommentCount: TextView
    lateinit var commentAdapter: CommentAdapter
    lateinit var postModuleAdapter: PostModuleAdapter
    lateinit var adapterHelper: QuickAdapterHelper

    /**
     * Created lazily with this fragment as the ViewModelStoreOwner, so it is shared by every call
     * in this fragment.
     */
    internal val viewModel: PostViewModel by lazy { ViewModelProvider(this).get(PostViewModel::class.java) }
    private val mapper: PostUserInfoMapper by lazy { PostUserInfoMapper() }
    /**
     * Receives this fragment as its AttentionCallback, so a follow result comes back through
     * updateFollowView.
     */
    private val attentionManager by lazy { AttentionManager(requireActivity(), this) }
    private val voteManager by lazy { VoteManager(requireActivity()) }
    /**
     * Kept as a string for bundles and adapters, and parsed to Long for every view model call; an
     * id that does not parse disables loading, paging and praising.
     */
    var postId: String? = null
    /**
     * Passed unchanged to loadFirstPageCache.
     */
    private var preload: String? = null
    /**
     * The post handed in by the caller; when it is null, startWork passes true as the second
     * argument of loadFirstPageComment.
     */
    var outerPostInfo: PostInfo? = null
    /**
     * Holds the encrypted form of the current user id, which updateChatEntrance compares with the
     * post author's id.
     */
    private var loginUserId: String? = null
    /**
     * The post currently shown. Like, comment, vote, follow and flower handlers change its fields
     * in place.
     */
    var postInfo: PostInfo? = null
    /**
     * Author id from updateData; follow clicks are dropped until it is set.
     */
    private var havanaId: String? = null
    private var lastFollowStatus: String? = null
    /**
     * Only the handler from the most recent flower dialog callback is kept, so onDestroy can
     * remove its pending task.
     */
    private var handler: Handler? = null

    companion object {
        /**
         * 创建新实例
         *
         * @param postInfo 社区信息
         * @return 详情bottom
         */
        fun newInstance(postInfo: PostInfo? = null): PostDetailBottomFragment {
            // The id and preload value are stored under their own keys next to the whole post, and
            // initData reads them back by those keys; a null post leaves postId null, so startWork
            // loads nothing.
            val fragment = PostDetailBottomFragment()
            fragment.arguments = Bundle().apply {
                putString("postId", postInfo?.id)
                putString("preload", postInfo?.preload)
                putSerializable("postInfo", postInfo)
            }
            return fragment
        }
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_post_detail
    }

    override fun initData() {
        super.initData()
        // With no arguments, postId, preload and outerPostInfo stay null.
        arguments?.let { bundle ->
            postId = bundle.getString("postId")
            preload = bundle.getString("preload")
            outerPostInfo = bundle.getSerializable("postInfo") as? PostInfo
        }
        loginUserId = DecryptUtil.encryptUserId(UserCenter.getUIDSync())
    }

    override fun initView(contentView: View) {
        rvPostDetail = contentView.findViewById(R.id.rv_post_detail)
        etComment = contentView.findViewById(R.id.et_comment)
        ivLike = contentView.findViewById(R.id.iv_like)
        clChat = contentView.findViewById(R.id.cl_input_chat)
        pagLike = contentView.findViewById(R.id.pag_like)
        tvLikeNum = contentView.findViewById(R.id.tv_like_num)
        tvCommentCount = contentView.findViewById(R.id.tv_comment_count)
        // The like animation plays once for each tap.
        pagLike.path = "assets://pag/big_post_like.pag"
        pagLike.repeatCount = 1
        // Adapters must exist before registerDataChange, because data updates write to
        // postModuleAdapter, which would otherwise throw on an uninitialized lateinit property.
        initComments()
        registerDataChange()
        postId?.let {
            // If the activity is gone, this return leaves initView, so registerListeners is also
            // skipped.
            CommentHelper(activity ?: return).handleInputClick(etComment, it)
        }
        registerListeners()
    }

    override fun startWork() {
        super.startWork()
        launch(Dispatchers.Main) {
            // For example, a postId of "abc" gives null here and the coroutine ends without
            // loading. The cache is requested before the first comment page.
            val id = (postId ?: return@launch).toLongOrNull() ?: return@launch
            viewModel.loadFirstPageCache(id, preload, outerPostInfo)
            viewModel.loadFirstPageComment(id, outerPostInfo == null)
        }
    }

    /**
     * 初始化评论相关
     */
    private fun initComments() {
        initAdapter()
        viewModel.setCommentAdapter(commentAdapter)
        // Every load state emission hides the loading view and drives the trailing footer state.
        viewModel.loadState.observe(viewLifecycleOwner) { loadState ->
            hideLoading()
            adapterHelper.trailingLoadState = loadState
        }
        viewModel.onLoadingAnimStart = {
            showCommunityLoading()
        }
        // The return leaves initComments early when there is no activity.
        rvPostDetail.layoutManager = LinearLayoutManager(activity ?: return)
    }

    private fun initAdapter() {
        // The empty layout is the state view shown when the comment list has no items.
        commentAdapter = CommentAdapter()
        commentAdapter.setStateViewLayout(
            activity ?: return,
            R.layout.layout_empty_comment
        )

        postModuleAdapter = PostModuleAdapter().apply {
            source = FindPartnerSource.MEDIA_PREVIEW_DETAIL
            onAvatarClickListener = { isWhiteUser, id ->
                PostDetailUtils.goProfilePostPage(activity, isWhiteUser, id)
            }
            // A double tap on the post body calls likePost with isDoubleClick set, so it can only
            // like, never unlike.
            setOnDoubleClick {
                likePost(isDoubleClick = true)
            }
            setOnFollowListener { _, followStatus ->
                havanaId?.let {
                    attentionManager.postAttention(
                        it,
                        followStatus,
                        FollowChannal.POST_DETAIL
                    )
                }
            }
            onGuideUpgradeListener = {
                PostDetailUtils.showUpgrade(activity)
            }
            // The labelled lambda lets a click with any blank id return without voting.
            onVoteOptionClickListener = setOnVoteOptionClickListener@{ postId, voteId, optionId ->
                if (postId.isNullOrBlank() || voteId.isNullOrBlank() || optionId.isNullOrBlank()) return@setOnVoteOptionClickListener
                voteManager.postVote(postId, voteId, optionId)
            }
            onJumpToProfileListener = {
                DRouter.build("/user/profile").putExtra("uid", it).start(requireContext())
            }
            // The resend-flower path both starts sending and records a click for the page detail
            // block.
            onSendFlowerListener = { postId, havanaId ->
                sendFlower(postId, havanaId)
                Logger.viewClick(
                    "page_zdz_pagedetail",
                    BlockEnum.PAGEDETAIL_RESEND_FLOWER.block
                )
            }
            onShowFlowerBoardListener = { postId, havanaId ->
                showFlowerBoard(postId, havanaId)
            }
            onLinkTagClickListener = { tagName ->
                CommunityUtils.navigate(activity, tagName)
            }
            onSpecialLinkClickListener = {
                CommunityUtils.navigate(activity, it)
            }
            setFragmentManager(childFragmentManager)
        }
        // The custom trailing adapter has this fragment as its listener for onLoad and
        // onFailRetry.
        adapterHelper = QuickAdapterHelper.Builder(commentAdapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also {
                it.setOnLoadMoreListener(this@PostDetailBottomFragment)
            })
            .build()
        // Inserting at index 0 puts the post body above all comments, so position 0 of the
        // combined adapter is the post item that makeDownLoadView and makeVote refresh.
        adapterHelper.addBeforeAdapter(0, postModuleAdapter)
        rvPostDetail.adapter = adapterHelper.adapter
        //更多回复
        commentAdapter.onReplyShowClickListener = {
            CommentDetailsDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("mainComment", it)
                    putSerializable("postId", postId)
                    putSerializable("postInfo", postInfo)
                    putSerializable("postUserId", postInfo?.user?.id)
                }
            }.show(childFragmentManager, "ShowReplyDetails")
        }
        // Uses the postId read in initData.
        commentAdapter.updatePostId(postId)
    }

    private fun registerListeners() {
        clChat.setOnThrottleClickListener {
            Logger.viewClick("page_zdz_pagedetail", BlockEnum.COMMUNITY_ITEM_CHAT.block)
            // The chat call runs in a coroutine on the main dispatcher.
            launch(Dispatchers.Main) {
                chatWithPostUser(this@PostDetailBottomFragment)
            }
        }
        ivLike.setOnThrottleClickListener {
            Logger.viewClick("page_zdz_pagedetail", BlockEnum.COMMUNITY_ITEM_PRAISE.block)
            likePost()
        }
        // A deleted comment lowers the count by one for itself plus its childCount replies, and
        // then the comment is removed from the list.
        LiveEventBus.on(CommentDeleteEvent::class.java).observe(viewLifecycleOwner, source) { event ->
            updateCommentNum(
                false,
                event.childCount ?: 0
            )
            commentAdapter.deleteCommentById(event.commentId.toString())
        }
        // A new comment from elsewhere is added to the list locally and raises the count by one.
        LiveEventBus.on(CommentAddEvent::class.java).observe(viewLifecycleOwner, source) { event ->
            insertNewComment(
                event.parentCommentId,
                event.refCommentId,
                event.refUser,
                event.commentId,
                event.content,
                event.audioMediaInfo
            )
        }
        LiveEventBus.on(CommentPraiseEvent::class.java).observe(viewLifecycleOwner, source) { event ->
            commentAdapter.updateCommentPraiseStatus(event.commentId, event.isPraise)
        }
        LiveEventBus.on(AttentionEvent::class.java).observe(viewLifecycleOwner, source) { event ->
            makeAttention(event.havanaId, event.followStatus)
        }
        LiveEventBus.on(VoteEvent::class.java).observe(viewLifecycleOwner, source) { event ->
            makeVote(event.postId, event.voteId, event.voteOptionId)
        }
        // Skips events this fragment sent itself and events for other posts, then copies the
        // praise state and count into postInfo and redraws the like bar.
        LiveEventBus.on(LikePostEvent::class.java).observe(viewLifecycleOwner, source) { event ->
            if (source == event.source) return@observe
            (postInfo ?: return@observe).apply {
                if (id != event.id) {
                    return@observe
                }
                isPraise = event.isPraise.toString()
                praiseCount = event.praiseCount
                updateLikeStatus()
            }
        }
        LiveEventBus.on(DownloadEvent::class.java).observe(viewLifecycleOwner, source) { event ->
            makeDownLoadView(
                event.fileId,
                event.status,
                event.progress
            )
        }
        // Flower ranking changes for this post replace the leaderboard on the post item.
        LiveEventBus.on(FlowerRankInfoEvent::class.java).observe(viewLifecycleOwner, source) {
            makeFlowerRankInfo(it.postId, it.flowerRankInfo)
        }
    }

    private fun registerDataChange() {
        // Each response is handled in a main dispatcher coroutine with this fragment passed in.
        viewModel.postDetailInfo.observe(viewLifecycleOwner) { response ->
            launch(Dispatchers.Main) {
                handleDataChange(this@PostDetailBottomFragment, response)
            }
        }
    }

    /**
     * A null post is ignored. Hiding pagLike stops a leftover like animation from showing over
     * refreshed data; assigning item last redraws the post body with the new data.
     */
    fun updateData(data: PostInfo?) {
        data ?: return
        postInfo = data
        havanaId = data.user?.id
        lastFollowStatus = data.user?.followedStatus
        commentAdapter.updatePostUserId(data.user?.id)
        pagLike.gone()
        updateLikeStatus()
        updateChatEntrance()
        updateCommentCountView()
        postModuleAdapter.item = data
    }

    /**
     * The count is hidden when it is null, blank or exactly "0", and otherwise shown as the raw
     * string.
     */
    fun updateCommentCountView() {
        postInfo ?: return
        val commentCount = postInfo?.commentCount
        if (commentCount.isNullOrBlank() || postInfo?.commentCount == "0") {
            tvCommentCount.gone()
        } else {
            tvCommentCount.visible()
            tvCommentCount.text = postInfo?.commentCount
        }
    }

    /**
     * Removes the cached entry for this id, so a later open does not use the missing post again,
     * and then shows a toast.
     */
    internal fun showPostNotFound() {
        postId?.let {
            PostDetailCacheHelper.remove(it)
        }
        ToastUtils.showToast(Resource.getString(R.string.post_not_found))
    }

    /**
     * The views and counts change before praisePost is called. A signed-out user is sent to login,
     * a tap while the animation plays is ignored, a double tap on a post that is already liked
     * does nothing, and any other tap toggles the like.
     */
    private fun likePost(isDoubleClick: Boolean = false) {
        launch(Dispatchers.Main) {
            if (!UserCenter.isLogin()) {
                UserCenter.startLogin()
                return@launch
            }
            //频繁点赞时,阻断前面的播放
            if (pagLike.isPlaying()) return@launch
            postInfo?.let {
                //双击点赞后,再次双击直接阻断
                if (isDoubleClick && it.isPraise?.toBooleanStrictOrNull() == true) return@launch
                // Unliking hides the animation, lowers the count and then requests praisePost(id,
                // false); liking vibrates, plays the animation, raises the count and requests
                // praisePost(id, true).
                if (it.isPraise?.toBooleanStrictOrNull() == true) {
                    pagLike.gone()
                    updateLikeNum(false)
                    updateLikeStatus()
                    postId?.toLongOrNull()?.let { id ->
                        viewModel.praisePost(id, false)
                    }
                } else {
                    VibratorUtil.thumbUpVibration()
                    pagLike.visible()
                    pagLike.safePlay()
                    // A new listener is attached on each like.
                    pagLike.addListener(PagLikeAnimationListener(pagLike))
                    updateLikeNum(true)
                    updateLikeStatus()
                    postId?.toLongOrNull()?.let { id ->
                        viewModel.praisePost(id, true)
                    }
                }
            }
        }
    }

    fun updateLikeStatus() {
        postInfo ?: return
        // isPraise is a string; toBooleanStrictOrNull accepts only "true" or "false", so values
        // such as "TRUE", "1" or null show the post as not liked.
        ivLike.setImageResource(if (postInfo?.isPraise?.toBooleanStrictOrNull() == true) R.drawable.ic_input_liked else R.drawable.ic_input_like)
        tvLikeNum.setTextColor(Resource.getColor(if (postInfo?.isPraise?.toBooleanStrictOrNull() == true) com.tmall.campus.ui.R.color.color_FF485E else com.tmall.campus.ui.R.color.color_999999))
        // A count of "0", "-3" or "abc" becomes 0 or less and hides the number; otherwise the raw
        // praiseCount string is shown.
        val praiseCount = postInfo?.praiseCount?.toIntOrNull() ?: 0
        if (maxOf(praiseCount, 0) == 0) {
            tvLikeNum.gone()
        } else {
            tvLikeNum.visible()
            tvLikeNum.text = postInfo?.praiseCount
        }
    }

    private fun updateChatEntrance() {
        postInfo ?: return
        // The chat entrance is hidden on the user's own post, which is detected by matching the
        // encrypted login id.
        if (loginUserId == postInfo?.user?.id) {
            clChat.gone()
        } else clChat.visible()
    }

    /**
     * 更新点赞数
     */
    private fun updateLikeNum(isPraise: Boolean) {
        // Negative or unparsable counts are treated as 0. For example, "5" with a like becomes
        // "6", and a LikePostEvent carrying "6" is sent.
        val repeatCount = postInfo?.praiseCount?.toLongOrNull() ?: 0L
        val log = maxOf(0L, repeatCount)
        // isPraise is set before the zero check, so unliking at a count of 0 still flips the state
        // while the count stays the same and no event is sent.
        postInfo?.isPraise = isPraise.toString()
        if (isPraise) {
            postInfo?.id?.let {
                LiveEventBus.send(
                    LikePostEvent(
                        it,
                        true,
                        (log.plus(1)).toString(),
                        source
                    ), false
                )
            }
            postInfo?.praiseCount = (log.plus(1)).toString()
        } else {
            if (log <= 0) return
            postInfo?.id?.let {
                LiveEventBus.send(
                    LikePostEvent(
                        it,
                        false,
                        (log.minus(1)).toString(),
                        source
                    ), false
                )
            }
            postInfo?.praiseCount = (log.minus(1)).toString()
        }
    }

    /**
     * Only runs once postInfo is set; negative or unparsable counts start from 0.
     */
    private fun updateCommentNum(plus: Boolean, childCount: Int) {
        postInfo ?: return
        val commentCount = postInfo?.commentCount?.toIntOrNull() ?: 0
        var log = maxOf(0, commentCount)
        if (plus) {
            // For example, "3" becomes "4", and the new value is broadcast in a CommentPostEvent.
            postInfo?.commentCount = (++log).toString()
            postInfo?.id?.let {
                LiveEventBus.send(CommentPostEvent(it, log.toString()), false)
            }
        } else {
            // At 0 the method returns before updateCommentCountView, so the view is not redrawn.
            if (log <= 0) return
            // The count drops by one for the comment and by childCount for its replies. For
            // example, 5 with childCount 2 gives 5 - 1 - 2 = 2.
            val newCount = (--log - childCount)
            postInfo?.commentCount = newCount.toString()
            postInfo?.id?.let {
                LiveEventBus.send(CommentPostEvent(it, newCount.toString()), false)
            }
        }
        updateCommentCountView()
    }

    /**
     * 主动添加新的一条评论
     *
     * @param refUser    回复指定人信息
     */
    private fun insertNewComment(parentId: String?,
                                 refId: String?,
                                 refUser: PostUserInfo?,
                                 commentId: String?,
                                 content: String?,
                                 audioMediaInfo: PostInfo.AudioMediaInfo? = null) {
        // The current user is mapped into the comment author; this is null when the user live data
        // has no value.
        val map = UserCenter.userLiveData.value?.let { mapper.transform(it,-1) }
        // The local comment uses the current time, zero praise and no replies, and is marked as
        // written by the current user; the audio source type is set only when audio is attached.
        commentAdapter.insertComment(
            PostInfo.Comment(
                id = commentId,
                content = content,
                commentTime = System.currentTimeMillis().toString(),
                isOneself = true.toString(),
                user = map,
                isPraise = false.toString(),
                praiseCount = 0.toString(),
                parentId = parentId,
                refId = refId,
                refUser = refUser,
                childCommentCount = 0,
                childComment = null,
                pointTransferRecord = null,
                mediaList = null,
                mediaType = if (audioMediaInfo != null) CommunitySourceType.AUD.type else null,
                audioMediaInfo = audioMediaInfo
            )
        )
        updateCommentNum(true, 0)
    }

    /**
     * Applies a follow change only when it concerns this post's author, then reassigns the item so
     * the post body redraws.
     */
    private fun makeAttention(havanaId: String?, followStatus: String?) {
        if (postInfo?.user?.id == havanaId) {
            postInfo?.user?.followedStatus = followStatus
            postModuleAdapter.item = postInfo
        }
    }

    /**
     * Changes for other posts and null ranking data are ignored.
     */
    private fun makeFlowerRankInfo(postId: String?, flowerRankInfo: FlowerRankInfo?) {
        if (postInfo?.id == postId) {
            if (flowerRankInfo == null) return
            postInfo?.pointLeaderboard = flowerRankInfo
            postModuleAdapter.item = postInfo
        }
    }

    /**
     * Sends a payload update to position 0. A null postId or status returns from the whole method
     * inside the Bundle builder, so no refresh happens.
     */
    private fun makeDownLoadView(postId: String?, status: String?, progress: Int?) {
        if (postInfo?.id == postId) {
            postModuleAdapter.notifyItemChanged(0, Bundle().apply {
                putParcelable("key_download_file", DownloadInfo(postId ?: return, status ?: return, progress))
            })
        }
    }

    /**
     * The `!= false` check lets voting go ahead when voteOptions is null or isAllowVote returns
     * true. The matching option's votedCount goes from "4" to "5", for example, and the vote
     * totals and displayResult are updated before position 0 gets a key_vote payload.
     */
    private fun makeVote(postId: String?, voteId: String?, voteOptionId: String?) {
        if (postInfo?.id == postId) {
            postInfo?.vote?.run {
                if (voteOptions?.let { voteManager.isAllowVote(it) } != false) {
                    voteOptions?.forEach {
                        // this.voteId is the vote's own id, which is compared with the event's
                        // voteId for every option.
                        if (this.voteId == voteId && it?.voteOptionId == voteOptionId) {
                            it?.userVoted = true.toString()
                            it?.votedCount = ((it?.votedCount?.toIntOrNull() ?: 0) + 1).toString()
                            votedUserCount = ((votedUserCount?.toIntOrNull() ?: 0) + 1).toString()
                            votedCount = ((votedCount?.toIntOrNull() ?: 0) + 1).toString()
                            displayResult = true.toString()
                            postModuleAdapter.notifyItemChanged(0, bundleOf("key_vote" to voteOptionId))
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog callback schedules sendFlower on the main looper after a 100 ms delay and keeps
     * that handler, so onDestroy can drop the task if the fragment goes away first.
     */
    private fun showFlowerBoard(postId: String, havanaId: String) {
        val dialog = FlowerRankDialog.newInstance(FlowerBizType.DZ_POST.type, postId) {
            val temHandler = Handler(Looper.getMainLooper())
            temHandler.postDelayed({ sendFlower(postId, havanaId) }, 100)
            handler = temHandler
        }
        dialog.show(childFragmentManager, null)
    }

    /**
     * Flowers cannot be sent on the user's own post; otherwise PostUtils.checkSendFlower must pass
     * before the send action is built with this fragment and invoked.
     */
    private fun sendFlower(postId: String, havanaId: String) {
        if (postInfo?.isOneself?.toBooleanStrictOrNull() == true) {
            ToastUtils.showToast(Resource.getString(R.string.not_send_flower_to_oneself))
            return
        }
        launch(Dispatchers.Main) {
            val activity = activity ?: return@launch
            PostUtils.checkSendFlower(activity) {
                PostDetailBottomSendFlowerAction(postId, havanaId, this@PostDetailBottomFragment)()
            }
        }
    }

    /**
     * Called by the trailing load state adapter to request the next comment page for a numeric
     * postId.
     */
    override fun onLoad() {
        launch {
            postId?.toLongOrNull()?.let {
                viewModel.loadMoreComment(it)
            }
        }
    }

    /**
     * A retry after a failed page load repeats the same next page request.
     */
    override fun onFailRetry() {
        launch {
            postId?.toLongOrNull()?.let {
                viewModel.loadMoreComment(it)
            }
        }
    }

    override fun getPageName(): Nothing? {
        return null
    }

    /**
     * Removes the stored comment preference entry for this post's key, if there is one, and
     * cancels any pending flower send before the base cleanup runs.
     */
    override fun onDestroy() {
        CommunityUIUtils.getPostIDKey(postId)?.let {
            if (CommentKVPreferences.containsKey(it)) {
                CommentKVPreferences.remove(it)
            }
        }
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * AttentionManager calls this after a follow request, and the result is applied the same way
     * as an AttentionEvent.
     */
    override fun updateFollowView(havanaId: String, followStatus: String) {
        makeAttention(havanaId, followStatus)
    }

}
