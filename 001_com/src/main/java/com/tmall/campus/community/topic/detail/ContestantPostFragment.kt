/*
 * Shows the contestant list of a vote topic and adds a header with the remaining vote count, an
 * exchange button and a tip about votes that expire. The counts first come from the launch
 * argument, then refresh from vote and exchange results in the fragment's own view model, from
 * vote results in an activity-scoped shared view model, and from the afterVote and afterExchange
 * hooks. Every path parses the count strings with toIntOrNull and passes them to
 * updateTopTicketTip. The three text views are bound in initView, so updateTopTicketTip must not
 * run before it.
 */
package com.tmall.campus.community.topic.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.PurchaseTicketResult
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.community.topic.bean.VotePostType
import com.tmall.campus.community.topic.bean.VoteResultEvent
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

/**参赛Post Fragment
 *
 */
class ContestantPostFragment : VotePostFragment() {

    /**
     * Scoped to the activity, so every fragment in the same activity gets the same instance. If
     * the fragment is not attached on first access, the result is null and lazy keeps that null.
     */
    val sharedViewModel: VotePostViewModel? by lazy {
        activity?.let {
            ViewModelProvider(it).get(VotePostViewModel::class.java)
        }
    }

    /**
     * Bound in initView. Reading these before initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvRemainVotes: TextView
    private lateinit var tvExchangeNow: TextView
    private lateinit var tvVoteTip: TextView

    companion object {
        /**
         * Puts the argument in a fresh Bundle under the key "arg_post_params" before any lifecycle
         * callback runs.
         */
        fun newInstance(votePostArgument: VotePostArgument): ContestantPostFragment {
            return ContestantPostFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("arg_post_params", votePostArgument)
                }
            }
        }
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_contestant
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        tvRemainVotes = contentView.findViewById(R.id.tv_remain_votes)
        tvExchangeNow = contentView.findViewById(R.id.tv_exchange_now)
        tvVoteTip = contentView.findViewById(R.id.tv_vote_tip)
        // A null argument or a false inVote hides the button with invisible, so it still keeps its
        // layout space.
        if (votePostArgument?.inVote == true) {
            tvExchangeNow.visible()
        } else {
            tvExchangeNow.invisible()
        }
        // Shows the counts from the launch argument until the first vote or exchange result
        // arrives.
        updateTopTicketTip(
            votePostArgument?.totalTicketLeft,
            votePostArgument?.cycleTicketLeft
        )
        tvExchangeNow.setOnThrottleClickListener {
            // The dialog is launched on the Main dispatcher, and the throttled listener blocks
            // rapid repeat taps.
            launch(context = Dispatchers.Main) {
                showExchangeDialog()
            }
        }
        // Runs after the views are bound, because an observer can deliver its current value as
        // soon as it attaches.
        registerDataChange()
    }

    /**
     * Strings that are null or not numbers become null here, and updateTopTicketTip shows them as
     * 0.
     */
    private fun registerDataChange() {
        //VotePostFragment View拥有的ViewModel
        viewModel.voteResult.observe(viewLifecycleOwner) {
            //投完票刷新一下剩余票数
            updateTopTicketTip(
                totalTicketsLeft = it.second.totalTicketLeft?.toIntOrNull(),
                cycleTicketsLeft = it.second.cycleTicketLeft?.toIntOrNull()
            )
        }

        viewModel.exchangeResult.observe(viewLifecycleOwner) {
            updateTopTicketTip(
                totalTicketsLeft = it.totalTicketLeft?.toIntOrNull(),
                cycleTicketsLeft = it.cycleTicketLeft?.toIntOrNull()
            )
        }

        // If sharedViewModel is null, this observer is never attached. The post id from the pair
        // is passed along so this list can update the ticket status of that post after a vote
        // elsewhere.
        sharedViewModel?.voteResult?.observe(viewLifecycleOwner) {
            //同步共享ViewModel中的投票结果并刷新剩余票数
            updateTicketStatusAfterVote(
                postId = it.first,
                voteResult = it.second,
            )
            updateTopTicketTip(
                totalTicketsLeft = it.second.totalTicketLeft?.toIntOrNull(),
                cycleTicketsLeft = it.second.cycleTicketLeft?.toIntOrNull()
            )
        }
    }

    /**
     * A null voteResult makes both counts null, which shows 0 and hides the tip for daily cycles.
     */
    override fun afterVote(voteResultEvent: VoteResultEvent) {
        super.afterVote(voteResultEvent)
        val totalTickets = voteResultEvent.voteResult?.totalTicketLeft?.toIntOrNull()
        val cycleTickets = voteResultEvent.voteResult?.cycleTicketLeft?.toIntOrNull()
        updateTopTicketTip(totalTickets, cycleTickets)
    }

    override fun afterExchange(purchaseResult: PurchaseTicketResult) {
        super.afterExchange(purchaseResult)
        updateTopTicketTip(
            totalTicketsLeft = purchaseResult.totalTicketLeft?.toIntOrNull(),
            cycleTicketsLeft = purchaseResult.cycleTicketLeft?.toIntOrNull()
        )

    }

    /**
     * Example: with cycleType "DAY", a total of 5 and a cycle count of 2, the header shows "5" in
     * today_remain_vote and the tip shows "2". A cycle count of 0 or null hides the tip. Any other
     * cycleType always hides the tip and uses vote_remain_count.
     */
    fun updateTopTicketTip(totalTicketsLeft: Int?, cycleTicketsLeft: Int?) {
        if (votePostArgument?.cycleType == "DAY") {
            tvRemainVotes.text = Resource.getString(R.string.today_remain_vote,
                (totalTicketsLeft ?: 0).toString())
            if ((cycleTicketsLeft ?: 0) > 0) {
                tvVoteTip.visible()
                tvVoteTip.text =  Resource.getString(R.string.expire_vote_tip, (cycleTicketsLeft ?: 0).toString())
            } else {
                tvVoteTip.gone()
            }
        } else {
            tvVoteTip.gone()
            tvRemainVotes.text = Resource.getString(R.string.vote_remain_count,
                (totalTicketsLeft ?: 0).toString())
        }
    }

    /**
     * Returns null, so this fragment reports no page name.
     */
    override fun getPageName(): String? {
        return null
    }

    /**
     * Marks this list as VOTE, the same type EmptyVotePostView uses by default.
     */
    override val postType: VotePostType
        get() = VotePostType.VOTE
}
