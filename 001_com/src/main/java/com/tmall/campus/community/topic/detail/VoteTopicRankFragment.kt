/*
 * Shows the vote ranking of one topic in a paged list, with a bottom bar for the current user's
 * own rank. initData reads the topic id, initView wires the list and observers, and startWork
 * requests the first page. Pages go through the activity-scoped TopicDetailViewModel, and its
 * LiveData drives the list, the trailing load state and the loading overlay. A tapped rank entry
 * is kept in lastClickedPosition until a vote result event arrives, which then bumps that entry's
 * count in place. Scrolling hides the bottom bar while the user's own rank row is on screen.
 */
package com.tmall.campus.community.topic.detail

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.adapter.VoteTopicRankAdapter
import com.tmall.campus.community.topic.bean.UserRankStatus
import com.tmall.campus.community.topic.bean.VoteRankItem
import com.tmall.campus.community.topic.bean.VoteRankResponse
import com.tmall.campus.community.topic.bean.VoteRankUser
import com.tmall.campus.community.topic.bean.VoteResultEvent
import com.chad.library.adapter4.QuickAdapterHelper
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class VoteTopicRankFragment : BaseFragment(), TrailingLoadStateAdapter.OnTrailingListener {

    companion object {
        const val KEY_TOPIC_ID = "topicId"

        fun newInstance(topicId: String?) = VoteTopicRankFragment().apply {
            arguments = Bundle().apply {
                topicId?.let { putString(KEY_TOPIC_ID, it) }
            }
        }
    }

    /**
     * Scoped to the activity when attached, so this fragment shares rank data and paging state
     * with the host activity.
     */
    val viewModel: TopicDetailViewModel by lazy {
        ViewModelProvider(activity ?: this).get(TopicDetailViewModel::class.java)
    }

    var topicId: String? = null
    lateinit var rvRankList: RecyclerView
    lateinit var bottomUserRankView: VoteTopicBottomUserRankView
    lateinit var rankAdapter: VoteTopicRankAdapter
    lateinit var adapterHelper: QuickAdapterHelper
    /**
     * Data index of the entry whose vote post was last opened; -1 means none is pending, which
     * makes the vote event handler do nothing.
     */
    var lastClickedPosition: Int = -1

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_vote_topic_rank
    }

    override fun initData() {
        arguments?.apply {
            topicId = getString(KEY_TOPIC_ID)
        }
    }

    override fun initView(contentView: View) {
        rvRankList = contentView.findViewById(R.id.rv_rank_list)
        bottomUserRankView = contentView.findViewById(R.id.bottom_user_rank_view)

        initRecyclerView()
        registerDataObserver()
    }

    override fun startWork() {
        launch(Dispatchers.Main) {
            loadRankData()
        }
    }

    private fun initRecyclerView() {
        rankAdapter = VoteTopicRankAdapter().apply {
            // 各个列表项处理点击事件
            addOnItemChildClickListener(R.id.rank_card1) { _, _, position ->
                val item = getItem(position)
                lastClickedPosition = position
                showVotePost(item)
            }
            // Each card id maps the adapter row to a data index by its own offset: in row 0,
            // card1, card2 and card3 read items 0, 1 and 2.
            addOnItemChildClickListener(R.id.rank_card2) { _, _, position ->
                val actualPosition = position + 1
                val item = getItem(actualPosition)
                lastClickedPosition = actualPosition
                showVotePost(item)
            }
            addOnItemChildClickListener(R.id.rank_card3) { _, _, position ->
                val actualPosition = position + 2
                val item = getItem(actualPosition)
                lastClickedPosition = actualPosition
                showVotePost(item)
            }
            // A plain row reads position + 2, so adapter row 1 shows item 3 and each later row
            // follows on.
            addOnItemChildClickListener(R.id.cl_rank_item) { _, _, position ->
                val actualPosition = position + 2
                val item = getItem(actualPosition)
                lastClickedPosition = actualPosition
                showVotePost(item)
            }
        }

        adapterHelper = QuickAdapterHelper.Builder(rankAdapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter(false).apply {
                setOnLoadMoreListener(this@VoteTopicRankFragment)
            })
            .build()

        rvRankList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterHelper.adapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Re-checked on every scroll step, so the bottom bar tracks whether the user's
                    // own row is visible.
                    checkBottomUserRank()
                }
            })
        }
    }

    fun showVotePost(item: VoteRankItem?) {
        // Without a user id nothing is requested, so no loading overlay is left showing.
        val voteUserId = item?.user?.id ?: return
        viewModel.getUserVotePost(voteUserId)
        // The overlay stays up until loadFinish fires and its observer hides it.
        showLoading(bgColor = android.R.color.transparent)
    }

    fun registerDataObserver() {
        viewModel.topicRankData.observe(viewLifecycleOwner) {
            launch(Dispatchers.Main) {
                // Ends the host's pull-to-refresh on every result, whether it succeeded or failed.
                if (activity is VoteTopicDetailActivity) {
                    (activity as VoteTopicDetailActivity).finishRefresh()
                }

                if (it?.isSuccessful() == true) {
                    // Page 1 or below replaces the whole list, padding it to three entries; later
                    // pages are appended to what is shown.
                    if (viewModel.rankCurrentPage <= 1) {
                        updateRankList(it.data)
                    } else {
                        it.data?.list?.let { list -> rankAdapter.addAll(list) }
                    }
                    updateBottomUserRank(it.data)
                } else {
                    // A failed later page leaves the loaded entries in place; only a failed first
                    // page clears the list and hides the bottom bar.
                    if (viewModel.rankCurrentPage <= 1) {
                        updateRankList(null)
                        updateBottomUserRank(null)
                    }
                }
            }
        }

        viewModel.rankLoadState.observe(viewLifecycleOwner) {
            launch(Dispatchers.Main) {
                adapterHelper.trailingLoadState = it
            }
        }

        viewModel.loadFinish.observe(viewLifecycleOwner) {
            hideLoading()
        }

        // 监听投票成功事件
        LiveEventBus.on(VoteResultEvent::class.java).observe(viewLifecycleOwner) { _ ->
            launch(Dispatchers.Main) {
                if (lastClickedPosition >= 0) {
                    // The adapter bumps the count of the entry the user voted from, and no reload
                    // is made.
                    rankAdapter.updateVoteCount(lastClickedPosition)

                    val votedItem = rankAdapter.getItem(lastClickedPosition)
                    val currentUser = viewModel.topicRankData.value?.data?.myRank

                    // Voting for one's own entry also bumps myRank.voteNum inside the cached
                    // LiveData value, so the bottom bar shows the new count.
                    if (currentUser?.user?.id == votedItem?.user?.id && currentUser != null) {
                        currentUser.voteNum = (currentUser.voteNum ?: 0) + 1
                        updateBottomUserRank(viewModel.topicRankData.value?.data)
                    }

                    // Reset so a second event with no new tap changes no count.
                    lastClickedPosition = -1
                    ToastUtils.showToast(Resource.getString(R.string.vote_success))
                }
            }
        }
    }

    fun updateRankList(rankData: VoteRankResponse?) {
        val rankList = rankData?.list ?: emptyList()

        // The top section always gets three entries. Placeholders take rank size + 1 as the list
        // grows: one real entry gains ranks 2 and 3, and an empty list gains 1, 2 and 3, each with
        // zero votes and the empty-rank name.
        val finalList = if (rankList.size < 3) {
            rankList.toMutableList().apply {
                repeat(3 - size) {
                    add(
                        VoteRankItem(
                            size + 1,
                            0,
                            VoteRankUser(
                                context?.getString(R.string.empty_rank),
                                null,
                                null
                            ),
                            false
                        )
                    )
                }
            }
        } else {
            rankList
        }

        rankAdapter.submitList(finalList)
    }

    fun updateBottomUserRank(rankData: VoteRankResponse?) {
        val userRank = rankData?.myRank
        // No myRank in the response, or no response at all, hides the bottom bar.
        if (userRank == null) {
            bottomUserRankView.gone()
            return
        }

        val userStatus = getUserRankStatus(rankData, userRank)
        val rankDisplay = when {
            // Ranks above 99 show as "99+". A missing rank shows as "0".
            userRank.rank != null && userRank.rank!! > 99 -> "99+"
            else -> (userRank.rank ?: 0).toString()
        }

        bottomUserRankView.setUserRankInfo(userRank, rankDisplay, userStatus)
    }

    fun isUserRankVisibleOnScreen(userRank: Int): Boolean {
        val layoutManager = rvRankList.layoutManager as? LinearLayoutManager ?: return false

        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

        if (firstVisiblePosition == RecyclerView.NO_POSITION || lastVisiblePosition == RecyclerView.NO_POSITION) {
            return false
        }

        // Rank is 1-based and row r > 0 holds rank r + 3, while row 0 holds ranks 1 to 3. With
        // rows 0 to 4 visible the range is 1..7; with rows 2 to 6 it is 5..9.
        val visibleRankStart = if (firstVisiblePosition == 0) 1 else firstVisiblePosition + 3
        val visibleRankEnd = lastVisiblePosition + 3

        return userRank in visibleRankStart..visibleRankEnd
    }

    fun getUserRankStatus(rankData: VoteRankResponse?, currentUser: VoteRankItem): UserRankStatus {
        val stageInfo = viewModel.getCurrentStage()

        // Before voting ends, every user counts as participating. After it ends, the rank is
        // compared with the stage's selectNum: rank 5 with selectNum 10 is on the list. A null
        // selectNum counts as 0, so any positive rank is then off the list.
        return if (stageInfo?.afterVoteEnd == true) {
            if ((currentUser.rank ?: 0) <= (stageInfo.selectNum ?: 0)) {
                UserRankStatus.VOTE_ENDED_ON_LIST
            } else {
                UserRankStatus.VOTE_ENDED_NOT_ON_LIST
            }
        } else {
            UserRankStatus.VOTE_ACTIVE_PARTICIPATING
        }
    }

    suspend fun loadRankData() {
        // With no topic id the first page is never requested.
        topicId?.let { viewModel.loadTopicRankPage(true) }
    }

    override fun onLoad() {
        launch(Dispatchers.Main) {
            // Asks for the next page with false, unlike the first load in loadRankData, which
            // passes true.
            viewModel.loadTopicRankPage(false)
        }
    }

    /**
     * A retry from the failed footer requests the same next page as onLoad.
     */
    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            viewModel.loadTopicRankPage(false)
        }
    }

    fun checkBottomUserRank() {
        val userRank = viewModel.topicRankData.value?.data?.myRank?.rank
        // With no known rank, the bar's visibility is left as it is.
        userRank?.let {
            if (isUserRankVisibleOnScreen(it)) {
                bottomUserRankView.gone()
            } else {
                bottomUserRankView.visible()
            }
        }
    }

    override fun getPageName(): Nothing? {
        return null
    }
}
