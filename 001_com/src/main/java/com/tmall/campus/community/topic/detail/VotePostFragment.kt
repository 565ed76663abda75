/*
 * Shows a paged, two-column staggered list of vote posts and drives voting, ticket exchange and
 * liking from its items. The arguments arrive as a parcelable VotePostArgument, and initView
 * builds the adapter and RecyclerView from them. Results from VotePostViewModel come back through
 * LiveData observers that update the adapter in place. Vote and exchange results are also sent on
 * LiveEventBus and received under ownerKey, so other lists stay in step. startWork refreshes the
 * first page, while onLoad and onFailRetry page onward; votePostArgument must be set by initData
 * before initAdapter copies it into the adapter.
 */
package com.tmall.campus.community.topic.detail

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.R
import com.tmall.campus.community.community.bean.VoteResult
import com.tmall.campus.community.topic.adapter.VotePostAdapter
import com.tmall.campus.community.topic.bean.PurchaseTicketResult
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.community.topic.bean.VotePostType
import com.tmall.campus.community.topic.bean.VoteResultEvent
import com.chad.library.adapter4.QuickAdapterHelper
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.community.ICommunityProvider
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class VotePostFragment : BaseFragment(), TrailingLoadStateAdapter.OnTrailingListener {
    companion object {
        const val ARG_PARAMS = "arg_post_params"

        /**
         * Stores args under ARG_PARAMS, the key initData reads back; the instance is always the
         * base class, so its postType is DISCUSS.
         */
        fun newInstance(args: VotePostArgument): VotePostFragment {
            val fragment = VotePostFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARG_PARAMS, args)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Column count for the staggered layout.
         */
        const val SPAN = 2
    }

    lateinit var rvVotePost: RecyclerView

    /**
     * Both ViewModels are scoped to this fragment, so topicDetailViewModel is not shared with the
     * host activity.
     */
    val viewModel by lazy { ViewModelProvider(this).get(VotePostViewModel::class.java) }
    //话题详情VM
    val topicDetailViewModel by lazy {
        ViewModelProvider(this).get(TopicDetailViewModel::class.java)
    }
    val provider: ICommunityProvider? by lazy { ProviderHolder.getProvider() }
    var votePostArgument: VotePostArgument? = null

    /**
     * Subclasses override this to list another type; it is passed to every load call, the empty
     * view and ownerKey.
     */
    open val postType: VotePostType
        get() = VotePostType.DISCUSS

    /**
     * Holds the running vote coroutine so taps made while a vote is in flight are ignored.
     */
    private var voteClickJob: Job? = null

    /**
     * Class name plus the type name, so each fragment class and post type observes the bus under
     * its own key.
     */
    val ownerKey: String
        get() = this.javaClass.name + postType.name

    /**
     * Set once a first-page load has run; startWork uses it to drop firstPostId on later
     * refreshes.
     */
    private var hasRefreshed: Boolean = false

    override fun isAllowLoading(): Boolean {
        return super.isAllowLoading()
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_vote_post
    }

    override fun initData() {
        votePostArgument =
            arguments?.getParcelable<VotePostArgument>(ARG_PARAMS)
    }

    override fun getPageName(): String? = null

    override fun initView(contentView: View) {
        rvVotePost = contentView.findViewById(R.id.rv_post)
        initRecyclerView()
    }

    /**
     * Trailing-adapter callback at the end of the list; the next page arrives through the
     * loadState and postInfo observers.
     */
    override fun onLoad() {
        launch(Dispatchers.Main) {
            viewModel.loadMorePost(votePostArgument, postType)
        }
    }

    /**
     * Repeats the same page load after the trailing item reported a failure.
     */
    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            viewModel.loadMorePost(votePostArgument, postType)
        }
    }

    open fun afterVote(voteResultEvent: VoteResultEvent) {
        updateTicketStatusAfterVote(voteResultEvent.postId, voteResultEvent.voteResult)
    }

    open fun afterExchange(purchaseResult: PurchaseTicketResult) {
        postAdapter.updatePostStatusAfterPurchase(purchaseResult)
    }

    lateinit var postAdapter: VotePostAdapter
    lateinit var adapterHelper: QuickAdapterHelper

    /**
     * The adapter must exist before registerDataChange and the final adapter assignment use it.
     */
    private fun initRecyclerView() {
        initAdapter(activity)
        initItemOffset()
        initLayoutManager()
        registerDataChange()

        // 滚动停止时通过反射检查瀑布流间隙并刷新装饰偏移
        try {
            // Both reflective lookups happen once; if either throws, the outer catch skips the
            // listener and the list works without the gap check.
            val checkForGaps =
                StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps")
            checkForGaps.isAccessible = true
            val markDecorInsetsDirty =
                RecyclerView::class.java.getDeclaredMethod("markItemDecorInsetsDirty")
            markDecorInsetsDirty.isAccessible = true
            rvVotePost.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Gaps are only checked once scrolling has come to rest.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return
                    }
                    try {
                        // The safe cast treats a non-Boolean result as no gaps.
                        val hasGaps = checkForGaps.invoke(rvVotePost.layoutManager) as? Boolean
                        if (hasGaps == true) {
                            markDecorInsetsDirty.invoke(rvVotePost)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The RecyclerView gets the helper's combined adapter, which adds the trailing load-state
        // item after postAdapter's items.
        rvVotePost.adapter = adapterHelper.adapter;
        viewModel.setAdapter(postAdapter);
    }

    private fun initAdapter(context: Context?) {
        context ?: return
        postAdapter = VotePostAdapter()
        postAdapter.setVotePostArgs(votePostArgument)
        postAdapter.onVoteClickListener = { id: String, voteInfo: String?, panelId: String? ->
            if (voteClickJob?.isCompleted == true || voteClickJob?.isCancelled == true || voteClickJob == null) {
                voteClickJob = launch(Dispatchers.Main) {
                    voteClickTask(id, voteInfo, panelId)
                }
            }
        }
        postAdapter.onExchangeClickListener = { showExchangeDialog() }
        postAdapter.onLikePostListener = { id: String, isLiked: Boolean ->
            id.toLongOrNull()?.let { longId ->
                launch {
                    likePostTask(longId, isLiked)
                }
            }
        }
        // Becomes the adapter's stateView, shown for an empty list, and gets postType for its
        // content.
        val emptyView = EmptyVotePostView(context, votePostType = postType)

        // The custom trailing load state adapter gets this fragment, which implements the
        // trailing listener.
        adapterHelper = QuickAdapterHelper.Builder(postAdapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also { it.setOnLoadMoreListener(this) }).build()
        postAdapter.stateView = emptyView
    }

    private fun initItemOffset() {
        rvVotePost.addItemDecoration(VotePostItemOffsetDecoration())
        rvVotePost.addItemDecoration(FullSpanMarginDecoration())
    }

    fun initLayoutManager(){
        rvVotePost.layoutManager =
            object : StaggeredGridLayoutManager(SPAN, StaggeredGridLayoutManager.VERTICAL) {}
    }

    internal fun stopRefresh() {
        // Ends the pull-to-refresh only when hosted by VoteTopicDetailActivity; under any other
        // host nothing happens.
        val parentActivity = activity as? VoteTopicDetailActivity
        parentActivity?.finishRefresh()
    }


    private fun registerDataChange() {
        // Each page emission is handled in its own main-thread coroutine.
        viewModel.postInfo.observe(viewLifecycleOwner) {
            launch(Dispatchers.Main) {
                postInfoResponseTask(it)
            }
        }
        viewModel.loadState.observe(viewLifecycleOwner) {
            adapterHelper.trailingLoadState = it
        }
        // Each emission pairs a post id with its result; after the local update the event goes on
        // the bus for other lists.
        viewModel.voteResult.observe(viewLifecycleOwner) {
            val postId = it.first
            val voteResult = it.second
            updateTicketStatusAfterVote(postId, voteResult)
            LiveEventBus.send(VoteResultEvent(postId, voteResult), false)
        }

        viewModel.exchangeResult.observe(viewLifecycleOwner) {
            postAdapter.updatePostStatusAfterPurchase(it)
            LiveEventBus.send(it, false)
        }

        // These bus observers use the fragment itself as owner rather than the view lifecycle.
        LiveEventBus.on(VoteResultEvent::class.java).observe(this, ownerKey, true) {
            afterVote(it)
        }
        LiveEventBus.on(PurchaseTicketResult::class.java).observe(this, ownerKey, true) {
            afterExchange(it)
        }
        // Filled when updateTicketStatusAfterVote had to fetch a post that was not in the adapter;
        // null emissions are skipped.
        topicDetailViewModel.postInfo.observe(viewLifecycleOwner) { topicDetailPostInfo ->
            if (topicDetailPostInfo == null) {
                return@observe
            }
            showVoteSuccessDialog(topicDetailPostInfo)
        }
    }

    /**
     * 投票后更新投票状态
     * @param postId 帖子id
     * @param voteResult 投票结果
     */
    fun updateTicketStatusAfterVote(postId: String?, voteResult: VoteResult?) {
        // A missing result or a blank id ends here with no toast and no dialog.
        if (voteResult == null || postId.isNullOrBlank()) {
            return
        }
        val postInfo = postAdapter.getPostInfoById(postId)
        var pos = -1
        if (postInfo != null) {
            // pos stays -1 when the post is not in the adapter, and the vote count is then not
            // copied here.
            pos = postAdapter.itemIndexOfFirst(postInfo)
            if (pos != -1) {
                postInfo.postVote?.totalVotedTimes = voteResult.totalVotedTimes
            }
        }
        // On the first vote of the day the success dialog replaces the toast; for a post not held
        // locally it is loaded first and the topicDetailViewModel observer shows the dialog.
        if (VotePostUtils.isFirstVoteToday()) {
            if (postInfo != null) {
                showVoteSuccessDialog(postInfo)
            } else {
                launch {
                    topicDetailViewModel.loadPostInfo(postId.toLongOrNull())
                }
            }

        } else {
            ToastUtils.showToast(Resource.getString(R.string.vote_success))
        }
        // With a known position the adapter updates that index; otherwise the overload without a
        // position is used.
        if (pos != -1) {
            postAdapter.updatePostStatusAfterVote(voteResult, pos)
        } else {
            postAdapter.updatePostStatusAfterVote(voteResult)
        }
    }

    /**
     * Shown on the child fragment manager, so it belongs to this fragment; invite clicks go to
     * ShowVoteSuccessDialogAction.
     */
    fun showVoteSuccessDialog(
        postInfo: PostInfo
    ) {
        val dialog = VoteSuccessDialog.newInstance()
        dialog.onInviteUserClick = ShowVoteSuccessDialogAction(dialog, postInfo)
        dialog.show(childFragmentManager, null)
    }

    override fun startWork() {
        // For example, with firstPostId "123" the first startWork loads with it, while any later
        // startWork clears it before reloading.
        if (hasRefreshed) {
            val postId = votePostArgument?.actParas?.firstPostId
            if (!postId.isNullOrBlank()) {
                votePostArgument?.actParas?.firstPostId = null
            }
        }
        refresh()
    }

    /**
     * 兑票
     */
    fun showExchangeDialog() {
        // The checks run in order: login, vote start, attached activity, provider; the first that
        // fails stops the flow, so a user who is not logged in is sent to login before the start
        // check.
        launch(Dispatchers.Main) {
            if (!UserCenter.isLogin()) {
                UserCenter.startLogin()
                return@launch
            }
            if (!VotePostUtils.isVoteStart(votePostArgument)) {
                ToastUtils.showToast(Resource.getString(R.string.activity_not_start))
                return@launch
            }
            val fragmentActivity = activity
            if (fragmentActivity == null) {
                return@launch
            }
            provider?.let {
                val type = FlowerBizType.DZ_POST.type
                it.checkSendFlower(fragmentActivity, type, ShowExchangeDialogAction(this@VotePostFragment, fragmentActivity))
            }
        }
    }

    private fun refresh() {
        launch(Dispatchers.Main) {
            viewModel.loadFirstPage(votePostArgument, postType)
            // The flag is set only after loadFirstPage returns inside this coroutine.
            hasRefreshed = true
        }
    }

}
