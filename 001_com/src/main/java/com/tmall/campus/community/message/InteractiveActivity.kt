/*
 * Shows one list of interaction messages: praises, comments or new followers, picked from the
 * intent extras before the base activity's onCreate runs. The view model owns paging. startWork
 * binds the conversation and this adapter to it. Its hasMoreLiveData then drives the refresh
 * header, the trailing load-more footer and the loading view. Pull-to-refresh calls refresh, and
 * the trailing footer calls loadMore. Row taps for praise, reply, follow and avatar are handled
 * here through adapter callbacks. LiveEventBus events raised elsewhere keep the praise and follow
 * state of listed items in step.
 */
package com.tmall.campus.community.message

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.dingpaas.aim.AIMConversation
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.post.ui.CommentHelper
import com.tmall.campus.community.post.ui.CommentPraiseEvent
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.ChatDetailsInterceptor
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.AttentionEvent
import com.tmall.campus.ui.widget.community.ICommunityProvider
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.community.message.bean.InteractiveListInfo
import kotlinx.coroutines.Dispatchers
import kotlin.properties.Delegates

/**------------------
 * Description : 积极页 点赞/评论/新增粉丝
 -------------------*/
@Router(
        path = "/community/message",
        interceptor = [ChatDetailsInterceptor::class]
)
class InteractiveActivity : BaseActivity(),
        TrailingLoadStateAdapter.OnTrailingListener,
        BaseQuickAdapter.OnItemClickListener<InteractiveListInfo>,
        CommunityMessageAdapter.OnUserAvatarClickListener {
    companion object {
        const val TAG = "InteractiveActivity"
    }
    private lateinit var pageTitle: String
    private lateinit var adapterHelper: QuickAdapterHelper
    /**
     * Read from the "session" extra and may be null; startWork passes it to the view model either
     * way.
     */
    var conversation: AIMConversation? = null
    private lateinit var adapter: CommunityMessageAdapter
    private val titleBar: CampusTitleBar by lazy { findViewById(R.id.title_bar) }
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recycler_view) }
    private val loadingContainer: ViewGroup by lazy { findViewById(R.id.loading_container) }
    private val refreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.refresh_layout) }
    private val viewModel: InteractiveViewModel by lazy {
        ViewModelProvider(this)[InteractiveViewModel::class.java]
    }
    /**
     * May yield null, in which case follow taps do nothing because of the safe call below.
     */
    private val service by lazy {
        DRouter.build(ICommunityProvider::class.java).getService()
    }
    /**
     * Throws if read before initIntent assigns it, so initRecyclerView must run after initIntent.
     */
    private var emptyLayoutId by Delegates.notNull<Int>()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs ahead of super.onCreate so that type, pageTitle and emptyLayoutId are set before
        // any view setup reads them.
        initIntent()
        super.onCreate(savedInstanceState)
    }

    private fun initIntent() {
        super.initData()
        // The type falls back in order: the "bizType" extra, then the conversation's bizType, then
        // "xypraise". With no extras at all, the result is the praise page.
        conversation = intent.getSerializableExtra("session") as AIMConversation?
        viewModel.type = intent.getStringExtra("bizType") ?: conversation?.bizType ?: "xypraise"
        // Each branch sets both the title and the empty layout. Any type other than "xypraise" or
        // "xycomment", such as "xyfollow", gets the follow versions.
        pageTitle = when(viewModel.type) {
            "xypraise" -> {
                emptyLayoutId = R.layout.view_praise_empty
                Resource.getString(R.string.praise_page_title)
            }
            "xycomment" -> {
                emptyLayoutId = R.layout.view_comment_empty
                Resource.getString(R.string.comment_page_title)
            }
            else -> {
                emptyLayoutId = R.layout.view_follow_empty
                Resource.getString(com.tmall.campus.messager.R.string.new_follow)
            }
        }
    }

    override fun initView() {
        super.initView()
        initTitleBar()
        initRecyclerView()
        initRefreshLayout()
        registerEvents()
    }

    private fun initRefreshLayout() {
        refreshLayout.setRefreshHeader(PostRefreshHeader(this))
        // Footer paging is left to the trailing load state adapter, so only the pull-down refresh
        // is enabled here.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }
    }

    private fun registerEvents() {
        LiveEventBus.on(CommentPraiseEvent::class.java).observe(this) {
            adapter.updateCommentPraiseStatus(it.commentId, it.isPraise)
        }
        // Only the first item whose userId matches havanaId is updated. return@observe leaves the
        // lambda after that item, so a second row from the same user keeps its old status.
        LiveEventBus.on(AttentionEvent::class.java).observe(this) {
            adapter.items.forEachIndexed { index, info ->
                if (info.userId == it.havanaId) {
                    info.followedStatus = it.followStatus
                    adapter.notifyItemChanged(index)
                    return@observe
                }
            }
        }
    }

    private fun initTitleBar() {
        titleBar.setTitle(pageTitle)
    }

    private fun initRecyclerView() {
        val layoutmanager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutmanager
        // Built with the type resolved in initIntent, so type must already be set here.
        adapter = CommunityMessageAdapter(viewModel.type)
        adapter.setOnItemClickListener(this)
        adapter.userAvatarClickListener = this
        // Toggles a praise. A missing isPraise counts as false. With null, praiseComment(id, true)
        // is sent, both flags become true and the liked icon and colour are shown. The lambda
        // returns early when there is no receiveComment or the id is not numeric; for example,
        // "abc" makes toLongOrNull null.
        adapter.onPraiseClickListener = { textView, _, item ->
            item.originComment?.apply {
                launch(Dispatchers.Main) {
                    val comment = receiveComment ?: return@launch
                    val commentId = comment.id?.toLongOrNull() ?: return@launch
                    val isPraise = comment.isPraise ?: false
                    viewModel.praiseComment(commentId, !isPraise)
                    comment.isPraise = !isPraise
                    item.isPraise = !isPraise
                    if (!isPraise) {
                        textView.setTextColor(Resource.getColor(R.color.comment_praised))
                        textView.setCompoundDrawablesWithIntrinsicBounds(
                                Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_liked),
                                null, null, null
                        )
                    } else {
                        textView.setTextColor(Resource.getColor(R.color.comment_no_praise))
                        textView.setCompoundDrawablesWithIntrinsicBounds(
                                Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_like),
                                null, null, null
                        )
                    }
                }
            }
        }
        // Opens a reply for the received comment, carrying the post id, comment id, parent id and
        // commenter nickname. Nothing happens when originComment is null.
        adapter.onReplyClickListener = { _, item ->
            val helper = CommentHelper(this)
            item.originComment?.apply {
                helper.commentReply(
                        CommentHelper.CommentReplyInfo(
                                this.post?.id,
                                receiveComment?.id,
                                receiveComment?.parentId,
                                user?.campusNickName
                        )
                )
            }
        }
        // When the status is ALL_FOLLOWED, a tap opens a chat with the user. Otherwise the current
        // status is sent to the provider with the POST_NEW_FOLLOW channel. Rows without a userId
        // are ignored in both cases.
        adapter.onFollowClickListener = { _, item ->
            if (item.followedStatus == FollowStatus.ALL_FOLLOWED.status) {
                item.userId?.let {
                    doChat(it)
                }
            } else {
                item.userId?.apply {
                    service?.postAttentionManager(
                            this@InteractiveActivity,
                            object : AttentionCallback {
                                override fun updateFollowView(havanaId: String, followStatus: String) {

                                }
                            },
                            this,
                            item.followedStatus,
                            FollowChannal.POST_NEW_FOLLOW
                    )
                }
            }
        }
        // Uses the empty layout chosen for the type in initIntent.
        adapter.setStateViewLayout(this, emptyLayoutId)
        // The helper wraps the adapter to add the load-more footer, so the RecyclerView must get
        // the helper's adapter, not the raw one.
        adapterHelper = QuickAdapterHelper.Builder(adapter)
                .setTrailingLoadStateAdapter(this)
                .build()
        recyclerView.adapter = adapterHelper.adapter
    }

    override fun startWork() {
        super.startWork()
        showLoading()
        viewModel.bindSession(conversation)
        viewModel.bindAdapter(adapter)
        // Each emission ends any running refresh and hides the loading view. true gives
        // NotLoading(false), which means more pages can be requested. false gives None, which
        // removes the footer.
        viewModel.hasMoreLiveData.observe(this) {
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh()
            }
            adapterHelper.trailingLoadState = 
                    if (it) LoadState.NotLoading(!it) else LoadState.None
            
            hideLoading()
        }

        // Called after the session and adapter are bound and the observer is attached, so the
        // first load has both.
        viewModel.startLoad()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_community_interactive
    }


    override fun getTrackPageName(): String {
        // Page name used for tracking, chosen by type with the same fallback as initIntent.
        return when(viewModel.type) {
            "xypraise" -> "page_zdz_thumbsup"
            "xycomment" -> "page_zdz_comment"
            else -> "page_new_follow"
        }
    }

    override fun onLoad() {
        viewModel.loadMore()
    }

    /**
     * A retry repeats the same loadMore call as a normal footer load.
     */
    override fun onFailRetry() {
        viewModel.loadMore()
    }

    private fun doChat(userId: String) {
        // PostDetailUtils.doChat runs inside a coroutine on the main dispatcher.
        launch(Dispatchers.Main) {
            PostDetailUtils.doChat(this@InteractiveActivity, userId)
        }
    }

    override fun getStateViewContainer(): ViewGroup {
        // The base activity's state views, such as loading, are placed in this container.
        return loadingContainer
    }

    override fun onClick(adapter: BaseQuickAdapter<InteractiveListInfo, *>, view: View, position: Int) {
        Logger.d(TAG, "onClick: $position")
        adapter.getItem(position)?.let {
            // Only the exact "xyfollow" type opens a profile. Any other type that fell into the
            // follow branch of initIntent still opens post detail, and only when postId is
            // non-null.
            if (viewModel.type == "xyfollow") {
                DRouter.build("/user/profile").putExtra("uid", it.userId).start(this)
            } else {
                it.postId?.apply {
                    Logger.d(TAG, "postId: $this")
                    DRouter.build("/post/detail").putExtra("postId", this).start(this@InteractiveActivity)
                }
            }
        }
    }

    override fun onAvatarClick(item: InteractiveListInfo, position: Int) {
        // Opens the tapped user's profile for every list type.
        DRouter.build("/user/profile").putExtra("uid", item.userId).start(this)
    }
}
