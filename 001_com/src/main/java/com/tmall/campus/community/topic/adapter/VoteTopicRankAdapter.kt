/*
 * Shows a vote ranking in a RecyclerView where the first three entries share one combined row and
 * each later entry gets its own row. Adapter row 0 holds ranks 1–3 and adapter row p (p ≥ 1) shows
 * data index p + 2, so the item count, view type, binding and change notification all rely on this
 * same offset. getItemViewType picks the holder kind by row, onBindViewHolder translates the row
 * back to a data index, and updateVoteCount edits an item in place and then notifies whichever row
 * displays it.
 */
package com.tmall.campus.community.topic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.VoteRankItem
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * Items come from the BaseQuickAdapter list; the adapter never reorders them, so the list order is
 * taken as rank order when choosing the top three.
 */
class VoteTopicRankAdapter : BaseQuickAdapter<VoteRankItem, RecyclerView.ViewHolder>() {

    /**
     * 更新指定位置的投票数量
     * @param position 数据列表中的位置
     */
    fun updateVoteCount(position: Int) {
        // Example: data position 5 is the sixth entry and is shown in adapter row 5 - 2 = 3, while
        // positions 0–2 all refresh row 0. Out-of-range positions change nothing and send no
        // notification.
        if (position >= 0 && position < items.size) {
            val voteItem = items.getOrNull(position) ?: return
            // 更新投票数
            voteItem.voteNum = (voteItem.voteNum ?: 0) + 1
            // 设置为已投票状态
            voteItem.voted = true

            // 通知列表更新
            // 由于前3名在第一个itemView中，需要根据位置判断更新哪个布局
            if (position < 3) {
                // 前3名在第一个itemView中，需要更新第一个item
                notifyItemChanged(0)
            } else {
                // 从第4名开始，adapter位置比数据位置少2
                // 所以需要减去2来得到实际的adapter位置
                notifyItemChanged(position - 2)
            }
        }
    }

    /**
     * Example: 5 items give 1 + 2 = 3 rows, and 2 items give 1 row.
     */
    override fun getItemCount(items: List<VoteRankItem>): Int {
        // 如果项目数量<=3，只有前3名这一个itemView
        // 如果项目数量>3，前3名作为一个itemView，从第4名开始每个作为一个itemView
        return if (items.size <= 3) {
            // An empty list still yields one row; its bind then hides all three cards.
            1
        } else {
            // 前3名合并为1个itemView + 从第4名开始的每个项目1个itemView
            1 + (items.size - 3)
        }
    }


    /**
     * 重写onCreateViewHolder方法，根据viewType创建对应的ViewHolder
     * @param context        上下文
     * @param parent         父容器，通常是RecyclerView
     * @param viewType       项目视图类型
     * @return RecyclerView.ViewHolder
     */
    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // TYPE_TOP_THREE gets the three-card layout; every other view type falls through to the
        // single-entry layout.
        return when (viewType) {
            TYPE_TOP_THREE -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_vote_topic_rank_top_three, parent, false)
                TopThreeViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_vote_topic_rank, parent, false)
                RankViewHolder(view)
            }
        }
    }

    /**
     * 从第4名开始，每个排名作为一个item，使用数据列表中的位置进行绑定
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        item: VoteRankItem?
    ) {
        // The holder class, not the view type, decides how to bind, so both branches must agree
        // with getItemViewType.
        when (holder) {
            is RankViewHolder -> {
                // 从第4名开始，每个排名作为一个item
                val actualPosition = position + 2 // position=1表示第4名，所以要+2
                // If the mapped index is past the end of the list, the holder is returned without
                // being bound.
                val rankItem = items.getOrNull(actualPosition) ?: return
                holder.bind(rankItem, actualPosition) // 传递数据列表中的位置
            }

            is TopThreeViewHolder -> {
                // take(3) returns fewer elements when the list is shorter, which drives which
                // cards TopThreeViewHolder shows.
                val topThreeList = items.take(3)
                holder.bind(topThreeList)
            }
        }
    }

    /**
     * Only row 0 is the combined top-three row; every other row is a normal entry.
     */
    override fun getItemViewType(position: Int, list: List<VoteRankItem>): Int {
        return if (position == 0) {
            TYPE_TOP_THREE
        } else {
            TYPE_NORMAL
        }
    }

    /**
     * 普通排名ViewHolder
     */
    inner class RankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once when the holder is created and reused on every bind.
         */
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        val tvRankNumber: TextView = itemView.findViewById(R.id.tv_rank_number)
        val tvNickName: TextView = itemView.findViewById(R.id.tv_nick_name)
        val tvVoteCount: TextView = itemView.findViewById(R.id.tv_vote_count)
        val tvVoted: TextView = itemView.findViewById(R.id.tv_voted)

        /**
         * Missing user data falls back to a placeholder avatar, an empty nickname and a count of
         * 0.
         */
        fun bind(rankItem: VoteRankItem, position: Int) {

            val avatarUrl = rankItem.user?.avatarUrl
            if (avatarUrl != null) {
                // Only null is checked here, so an empty URL is still passed to load together with
                // the placeholder.
                ivAvatar.load(avatarUrl, com.tmall.campus.ui.R.drawable.avatar_placeholder)
            } else {
                ivAvatar.load(com.tmall.campus.ui.R.drawable.avatar_placeholder)
            }
            // The rank number shown comes from the item itself, not from its position in the list.
            tvRankNumber.text = rankItem.rank.toString()
            tvNickName.text = rankItem.user?.campusNickName ?: ""
            tvVoteCount.text = (rankItem.voteNum ?: 0).toString()

            // A null voted flag is treated the same as false.
            if (rankItem.voted == true) {
                tvVoted.visible()
            } else {
                tvVoted.gone()
            }
        }
    }

    /**
     * 前3名合并ViewHolder
     */
    inner class TopThreeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The three card views sit inside the combined row layout; each card's own child views are
         * looked up inside it during binding.
         */
        val firstRankCard: View = itemView.findViewById(R.id.rank_card1)
        val secondRankCard: View = itemView.findViewById(R.id.rank_card2)
        val thirdRankCard: View = itemView.findViewById(R.id.rank_card3)

        /**
         * Each card is set either visible or gone on every bind, so a reused holder does not keep
         * a card left over from a longer list.
         */
        fun bind(topThreeList: List<VoteRankItem>) {
            // 根据实际数量控制卡片显示和绑定数据
            if (topThreeList.isNotEmpty()) {
                bindFirstRankCard(topThreeList[0])
                firstRankCard.visible()
            } else {
                firstRankCard.gone()
            }

            if (topThreeList.size > 1) {
                bindSecondRankCard(topThreeList[1])
                secondRankCard.visible()
            } else {
                secondRankCard.gone()
            }

            if (topThreeList.size > 2) {
                bindThirdRankCard(topThreeList[2])
                thirdRankCard.visible()
            } else {
                thirdRankCard.gone()
            }
        }

        /**
         * Child views are found with findViewById on every bind instead of being cached in the
         * holder.
         */
        fun bindFirstRankCard(rankItem: VoteRankItem) {
            val ivAvatar: ImageView = firstRankCard.findViewById(R.id.iv_avatar1)
            val tvNickName: TextView = firstRankCard.findViewById(R.id.tv_nick_name1)
            val tvVoteCount: TextView = firstRankCard.findViewById(R.id.tv_vote_count1)
            val tvVoted: TextView = firstRankCard.findViewById(R.id.tv_voted1)

            tvNickName.text = rankItem.user?.campusNickName ?: ""
            tvVoteCount.text = (rankItem.voteNum ?: 0).toString()

            if (rankItem.voted == true) {
                tvVoted.visible()
            } else {
                tvVoted.gone()
            }

            // Null or empty URLs both show the rank-1 default image; otherwise that image is the
            // placeholder while the URL loads.
            if (rankItem.user?.avatarUrl.isNullOrEmpty()) {
                ivAvatar.load(R.drawable.ic_def_rank_1)
            } else {
                rankItem.user?.avatarUrl?.let {
                    ivAvatar.load(it, R.drawable.ic_def_rank_1)
                }
            }
        }

        /**
         * Same steps as the first card, using the rank-2 views and default image.
         */
        fun bindSecondRankCard(rankItem: VoteRankItem) {
            val ivAvatar: ImageView = secondRankCard.findViewById(R.id.iv_avatar2)
            val tvNickName: TextView = secondRankCard.findViewById(R.id.tv_nick_name2)
            val tvVoteCount: TextView = secondRankCard.findViewById(R.id.tv_vote_count2)
            val tvVoted: TextView = secondRankCard.findViewById(R.id.tv_voted2)

            tvNickName.text = rankItem.user?.campusNickName ?: ""
            tvVoteCount.text = (rankItem.voteNum ?: 0).toString()
            if (rankItem.voted == true) {
                tvVoted.visible()
            } else {
                tvVoted.gone()
            }

            if (rankItem.user?.avatarUrl.isNullOrEmpty()) {
                ivAvatar.load(R.drawable.ic_def_rank_2)
            } else {
                rankItem.user?.avatarUrl?.let {
                    ivAvatar.load(it, R.drawable.ic_def_rank_2)
                }
            }
        }

        /**
         * Same steps as the first card, using the rank-3 views and default image.
         */
        fun bindThirdRankCard(rankItem: VoteRankItem) {
            val ivAvatar: ImageView = thirdRankCard.findViewById(R.id.iv_avatar3)
            val tvNickName: TextView = thirdRankCard.findViewById(R.id.tv_nick_name3)
            val tvVoteCount: TextView = thirdRankCard.findViewById(R.id.tv_vote_count3)
            val tvVoted: TextView = thirdRankCard.findViewById(R.id.tv_voted3)

            tvNickName.text = rankItem.user?.campusNickName ?: ""
            tvVoteCount.text = (rankItem.voteNum ?: 0).toString()
            if (rankItem.voted == true) {
                tvVoted.visible()
            } else {
                tvVoted.gone()
            }

            if (rankItem.user?.avatarUrl.isNullOrEmpty()) {
                ivAvatar.load(R.drawable.ic_def_rank_3)
            } else {
                rankItem.user?.avatarUrl?.let {
                    ivAvatar.load(it, R.drawable.ic_def_rank_3)
                }
            }
        }
    }

    /**
     * TYPE_TOP_THREE is returned only for row 0; TYPE_NORMAL covers every row after it.
     */
    companion object {
        const val TYPE_NORMAL = 1
        const val TYPE_TOP_THREE = 0
    }
}
