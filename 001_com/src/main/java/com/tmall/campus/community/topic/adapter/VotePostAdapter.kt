/*
 * Shows a list of PostInfo items in a RecyclerView, using a vote post view for normal items and a
 * label view for items flagged discussLabel. Every post view is given one shared VotePostArgument
 * when it is bound. Vote and purchase results write the remaining ticket count into that argument
 * and then send Bundle payloads, so bound post views change only their ticket or voted-times text
 * instead of being bound again. The vote and exchange listeners are copied into each post view
 * when its holder is created, so they must be assigned before holders exist. The like listener is
 * read at click time, after the adapter updates that item's praise fields.
 */
package com.tmall.campus.community.topic.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.tmall.campus.community.R
import com.tmall.campus.community.community.bean.VoteResult
import com.tmall.campus.community.topic.bean.PurchaseTicketResult
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.community.topic.detail.VotePostView
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.bean.PostInfo

class VotePostAdapter : BaseQuickAdapter<PostInfo, RecyclerView.ViewHolder>() {

    /**
     * Shared by all post holders at bind time and changed in place by the update methods, so a
     * later full bind sees the latest ticket count.
     */
    private var votePostArgument: VotePostArgument? = null
    var onVoteClickListener: ((postId: String, voteInfo: String?, panelId: String?) -> Unit)? = null
    var onLikePostListener: ((String, Boolean) -> Unit)? = null
    var onExchangeClickListener: (() -> Unit)? = null

    fun setVotePostArgs(votePostArgument: VotePostArgument?) {
        this.votePostArgument = votePostArgument
    }

    /**
     * The voted item gets both the voted-times and tickets-left payloads, and every other item
     * gets only tickets-left. A voteIndex outside 0 until itemCount refreshes only that index,
     * with no ticket update for the rest.
     */
    fun updatePostStatusAfterVote(postVoteResult: VoteResult, voteIndex: Int) {
        // sync the remaining ticket count into the argument
        votePostArgument?.let {
            // A null or non-numeric count is stored as 0.
            it.totalTicketLeft = postVoteResult.totalTicketLeft?.toIntOrNull() ?: 0
        }

        // update vote post
        notifyItemChanged(voteIndex, Bundle().apply {
            putString(PAYLOAD_TOTAL_VOTED_TIMES, postVoteResult.totalVotedTimes)
            putString(PAYLOAD_TOTAL_TICKETS_LEFT, postVoteResult.totalTicketLeft)
        })

        // With a single item the range starts at 1 with count 0, so nothing else is refreshed.
        if (voteIndex == 0) {
            // only update from 1
            notifyItemRangeChanged(
                1, itemCount - 1, Bundle().apply {
                    putString(PAYLOAD_TOTAL_TICKETS_LEFT, postVoteResult.totalTicketLeft)
                })
        } else if (voteIndex == itemCount - 1) {
            // only update from 0
            notifyItemRangeChanged(
                0,
                itemCount - 1,
                Bundle().apply {
                    putString(PAYLOAD_TOTAL_TICKETS_LEFT, postVoteResult.totalTicketLeft)
                })
        } else if (voteIndex in 1 until (itemCount - 1)) {
            // only update [0, voteIndex-1] voteIndex+1 till the end
            notifyItemRangeChanged(
                0,
                voteIndex,
                Bundle().apply {
                    putString(PAYLOAD_TOTAL_TICKETS_LEFT, postVoteResult.totalTicketLeft)
                })

            notifyItemRangeChanged(voteIndex + 1,
                itemCount - 1 - voteIndex,
                Bundle().apply {
                    putString(PAYLOAD_TOTAL_TICKETS_LEFT, postVoteResult.totalTicketLeft)
                })
        }
    }

    /**
     * Used when no single item needs its voted-times text changed. It sends only the tickets-left
     * payload to every position.
     */
    fun updatePostStatusAfterVote(postVoteResult: VoteResult) {
        // sync the remaining ticket count into the argument
        votePostArgument?.let {
            it.totalTicketLeft = postVoteResult.totalTicketLeft?.toIntOrNull() ?: 0
        }

        // update all items
        notifyItemRangeChanged(0,
            itemCount,
            Bundle().apply {
                putString(PAYLOAD_TOTAL_TICKETS_LEFT, postVoteResult.totalTicketLeft)
            })
    }

    /**
     * A null count returns before anything changes. A non-numeric count stores null in the
     * argument, unlike the vote path, which stores 0.
     */
    fun updatePostStatusAfterPurchase(purchaseResult: PurchaseTicketResult) {
        if (purchaseResult.totalTicketLeft == null) return
        votePostArgument?.let {
            it.totalTicketLeft = purchaseResult.totalTicketLeft?.toIntOrNull()
        }
        notifyItemRangeChanged(0,
            itemCount,
            Bundle().apply {
                putString(PAYLOAD_TOTAL_TICKETS_LEFT, purchaseResult.totalTicketLeft)
            })
    }

    /**
     * Returns the first item with a matching id, or null when none matches.
     */
    fun getPostInfoById(id: String): PostInfo? {
        getIndexById(id).let {
            if (it == -1) return null
            return items[it] as PostInfo
        }
    }

    private fun getIndexById(postId: String) =
        items.indexOfFirst { it -> it.id == postId }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_POST) {
            PostViewHolder(
                inflater.inflate(
                    R.layout.view_vote_post,
                    parent,
                    false
                )
            )
        } else {
            LabelViewHolder(
                inflater.inflate(
                    R.layout.item_discuss_label,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Only post holders are bound. Label holders show their inflated layout unchanged.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        item: PostInfo?
    ) {
        if (holder is PostViewHolder) {
            item?.run { holder.bindData(item) }
        }
    }

    /**
     * An empty payload list falls back to a full bind. Otherwise only the last payload is read,
     * and it is used only if it is a Bundle. Earlier payloads in the same batch are ignored.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        item: PostInfo?,
        payloads: List<Any>
    ) {
        if (holder is PostViewHolder) {
            if (payloads.isNullOrEmpty()) {
                super.onBindViewHolder(holder, position, item, payloads)
            } else {
                (payloads[payloads.size - 1] as? Bundle)?.let { payload ->
                    payload.keySet().forEach { key ->
                        when (key) {
                            PAYLOAD_TOTAL_TICKETS_LEFT -> {
                                // Bundle.getString with a default returns "" when the key maps to
                                // null, so the partial updaters receive "" here rather than null.
                                val data = payload.getString(PAYLOAD_TOTAL_TICKETS_LEFT, "")
                                item?.run {
                                    holder.updateTotalTicketsPartially(data)
                                }
                            }

                            PAYLOAD_TOTAL_VOTED_TIMES -> {
                                val data = payload.getString(PAYLOAD_TOTAL_VOTED_TIMES, "")
                                item?.run {
                                    holder.updateTotalVotedTimesPartially(data)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Items with discussLabel set become label rows. All other items become vote posts.
     */
    override fun getItemViewType(position: Int, list: List<PostInfo>): Int {
        return if (list[position].discussLabel) TYPE_DISCUSS_LABEL else TYPE_POST
    }

    /**
     * The label is made to span every column of a staggered grid. This is checked on attach, once
     * the view holds layout params from the layout manager.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is LabelViewHolder) {
            holder.itemView.run {
                val layoutParams = holder.itemView.layoutParams
                if (layoutParams is StaggeredGridLayoutManager.LayoutParams
                ) {
                    getLayoutParams().run { (this as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true }
                }
            }
        }
    }

    inner class LabelViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    inner class PostViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The root of view_vote_post must be a VotePostView, or this cast throws when the holder
         * is created.
         */
        private val votePostView = itemView as VotePostView
        fun bindData(postInfo: PostInfo) {
            votePostView.setData(postInfo, this@VotePostAdapter.votePostArgument)
        }

        init {
            votePostView.run {
                onVoteClickListener = this@VotePostAdapter.onVoteClickListener
                onExchangeClick = this@VotePostAdapter.onExchangeClickListener
                // A null postId, or an id that matches no item, is ignored, and the adapter
                // listener is not called.
                onLikePostListener = like@{ postId, liked ->
                    getPostInfoById(postId ?: return@like)?.run {
                        val index = this@VotePostAdapter.itemIndexOfFirst(this)
                        if (index != -1) {
                            (items[index] as PostInfo).isPraise = liked.toString()
                            (items[index] as PostInfo).praiseCount = 
                                if (this.praiseCount?.toLongOrNull() != null) {
                                    // The count is adjusted by one in the stored item. For
                                    // example, "5" becomes "6" on like and "4" on unlike. A
                                    // missing or non-numeric count becomes "1" on like and null on
                                    // unlike. No notify call follows, so the adapter triggers no
                                    // rebind.
                                    if (liked) this.praiseCount?.toLongOrNull()
                                        ?.plus(1).toString()
                                    else this.praiseCount?.toLongOrNull()?.minus(1)
                                        .toString()
                                } else if (liked) {
                                    "1"
                                } else null
                            
                        }

                        // Runs after the local count change, with the same postId and liked flag
                        // the view reported.
                        this@VotePostAdapter.onLikePostListener?.invoke(postId, liked)
                    }
                }
            }
        }

        /**
         * Passes the value straight to the view. Only null is filtered out.
         */
        fun updateTotalTicketsPartially(totalTicketsLeft: String?) {
            if (totalTicketsLeft == null) return
            votePostView.updateTotalTicketsLeft(totalTicketsLeft)
        }

        fun updateTotalVotedTimesPartially(totalVotedTimes: String?) {
            if (totalVotedTimes == null) return
            votePostView.updateTotalVotedTimes(totalVotedTimes)
        }
    }

    /**
     * The view types link getItemViewType to onCreateViewHolder. The payload keys link the update
     * methods to payload binding, so each pair must stay in step.
     */
    companion object {
        const val TYPE_POST = 0
        const val TYPE_DISCUSS_LABEL = 1

        const val PAYLOAD_TOTAL_VOTED_TIMES = "total_voted_times"
        const val PAYLOAD_TOTAL_TICKETS_LEFT = "total_tickets_left"
    }
}
