/*
 * Shows a single post as a list header: it inflates one layout, hands the post to a
 * FindPartnerView, and lays out a flower-gift section below it whose shape depends on whether the
 * post has a rank list, paid content or neither. The host sets listeners, the source and a
 * FragmentManager on the adapter, and bindData passes them into the view on each full bind.
 * Partial refreshes arrive as a Bundle payload keyed by the companion constants, so flower totals,
 * vote results or download state change without a full rebind. updateView also writes the new
 * totals back into the bound PostInfo, so a later full bind shows them.
 */
package com.tmall.campus.community.post.adapter

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.R
import com.tmall.campus.community.marginM11
import com.tmall.campus.community.marginM7
import com.tmall.campus.community.post.bean.PostGiftRankInfoMapper
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.setOnThrottleDoubleClickListener
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseSingleItemAdapter
import com.tmall.campus.ui.bean.DownloadInfo
import com.tmall.campus.ui.bean.FlowerRankInfo
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.community.CommunityUIUtils
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.common.community.FindPartnerView
import com.tmall.common.community.VideoViewHolder

class PostModuleAdapter : BaseSingleItemAdapter<PostInfo, PostModuleAdapter.ViewHolder>() {

    /**
     * Passed to fpvPost only in bindData; while it is null, the view's setFragmentManager call is
     * skipped.
     */
    private var supportFragmentManager: FragmentManager? = null

    /**
     * Passed to setPostInfo and also picks the content background. MEDIA_PREVIEW_DETAIL gives a
     * plain white background with the divider shown, and any other value gives the rounded bottom
     * drawable with the divider hidden.
     */
    var source: FindPartnerSource = FindPartnerSource.POST_DETAIL

    fun setFragmentManager(fragmentManager: FragmentManager) {
        supportFragmentManager = fragmentManager
    }

    var onGuideUpgradeListener: (() -> Unit)? = null

    private var onDoubleClickListener: (() -> Unit)? = null

    fun setOnDoubleClick(clickListener: () -> Unit) {
        onDoubleClickListener = clickListener
    }

    var onAvatarClickListener: ((isSelf: Boolean, userId: String?) -> Unit)? = null

    var onJumpToProfileListener: ((destId: String) -> Unit)? = null

    private var onAttentionListener: ((destId: String, destName: String) -> Unit)? = null

    fun setOnFollowListener(listener: (destId: String, destName: String) -> Unit) {
        onAttentionListener = listener
    }

    var onVoteOptionClickListener: ((isVote: String, subjectId: String, carrierId: String) -> Unit)? =
        null

    var onLinkTagClickListener: ((tagId: String) -> Unit)? = null

    var onSpecialLinkClickListener: ((link: String) -> Unit)? = null

    var onSendFlowerListener: ((receiverId: String, receiverName: String) -> Unit)? = null

    var onShowFlowerBoardListener: ((receiverId: String, receiverName: String) -> Unit)? =
        null

    /**
     * Built once per adapter and set as the rank RecyclerView's adapter in every ViewHolder's
     * init, so every holder this adapter creates shares the same rank data.
     */
    private val postGiftRankAdapter: PostGiftRankAdapter by lazy { PostGiftRankAdapter() }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: PostInfo?,
        payloads: List<Any>
    ) {
        // With no payload this falls back to the full bind, which reaches bindData through the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
            return
        }
        try {
            // Only the first payload is read, and only if it is a Bundle. Every known key in that
            // bundle is applied in turn, so one bundle can refresh flowers, votes and downloads
            // together.
            val bundle = payloads[0] as? Bundle ?: return
            for (key in bundle.keySet()) {
                when (key) {
                    KEY_SEND_FLOWER -> {
                        // A missing value gives 0, and updateView then keeps the send button as it
                        // is but still shows 0 as the point total.
                        val currentFlowerCount = bundle.getInt(KEY_SEND_FLOWER, 0)
                        if (item != null) {
                            holder.updateView(item, currentFlowerCount)
                        }
                    }
                    KEY_VOTE -> {
                        //刷新投票选项
                        val text = bundle.getString(KEY_VOTE, "")
                        if (item != null) {
                            holder.fpvPost.updateVoteView(item, text)
                        }
                    }
                    KEY_DOWNLOAD_FILE -> {
                        val downloadInfo = bundle.getParcelable<DownloadInfo>(
                            KEY_DOWNLOAD_FILE
                        )
                        if (item != null && downloadInfo != null) {
                            holder.fpvPost.updateDownloadStatus(item, downloadInfo)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while applying the payload is printed, and whatever keys were applied
            // before it stay on screen.
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.header_module_post, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PostInfo?) {
        item?.let { holder.bindData(it) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        VideoViewHolder {

        val fpvPost: FindPartnerView = itemView.findViewById(R.id.fpv_post)

        private val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        private val clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)

        private val clSendFlower: ConstraintLayout = itemView.findViewById(R.id.cl_send_flower)

        private val clSend: ConstraintLayout = itemView.findViewById(R.id.cl_send)
        private val clGiftTitle: ConstraintLayout = itemView.findViewById(R.id.cl_gift_title)
        private val clGift: ConstraintLayout = itemView.findViewById(R.id.cl_gift)
        private val tvFlowerCount: TextView = itemView.findViewById(R.id.tv_flower_count)
        private val rvGiftRank: RecyclerView = itemView.findViewById(R.id.rv_gift_rank)
        private val divider: View = itemView.findViewById(R.id.view_divider)
        private val group = itemView.findViewById<Group>(R.id.group)

        init {
            // Copies the listener's value at holder creation, so a listener assigned to the
            // adapter after that does not reach the rank adapter.
            postGiftRankAdapter.onJumpToProfilePageListener = onJumpToProfileListener
            with(rvGiftRank) {
                // A horizontal row with scrolling turned off, so the avatars form a fixed strip
                // that does not scroll.
                layoutManager = object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
                    override fun canScrollHorizontally(): Boolean = false
                }
                adapter = postGiftRankAdapter
                //排行榜头像间距
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        // Every avatar, including the last, gets marginM7 on its right side.
                        outRect.right = marginM7
                    }
                })
            }
            // The listener is read when the tap happens, so setOnDoubleClick still works if it is
            // called after the holder exists.
            itemView.setOnThrottleDoubleClickListener {
                // Only a double tap on the whole item calls onDoubleClickListener.
                onDoubleClickListener?.invoke()
            }
        }

        var postInfo: PostInfo? = null

        /**
         * Exposes the post view to video handling only while it is visible, and returns null
         * otherwise.
         */
        override fun getVideoView(): FindPartnerView? = if (fpvPost.visibility == View.VISIBLE) {
                fpvPost
            } else {
                null
            }

        fun bindData(item: PostInfo) {
            this.postInfo = item
            supportFragmentManager?.let {
                fpvPost.setFragmentManager(it)
            }
            // Wrapped in a lambda, so the adapter's current avatar listener is read at click time.
            // The listeners assigned on the following lines are copied as they are at bind time
            // and need a rebind to pick up changes.
            fpvPost.onAvatarClickListener = { isSelf, userId ->
                onAvatarClickListener?.invoke(isSelf, userId)
            }
            fpvPost.onAttentionListener = onAttentionListener
            fpvPost.onGuideUpgradeListener = onGuideUpgradeListener
            fpvPost.onVoteOptionClickListener = onVoteOptionClickListener
            fpvPost.onLinkTagClickListener = onLinkTagClickListener
            fpvPost.onSpecialLinkClickListener = onSpecialLinkClickListener
            // The post view's own flower list is hidden because this holder draws the rank section
            // itself.
            fpvPost.showFlowerList = false
            fpvPost.setPostInfo(item, source)
            if (source == FindPartnerSource.MEDIA_PREVIEW_DETAIL) {
                //区分灰色、白色圆角背景
                clContent.setBackgroundColor(Resource.getColor(R.color.white))
                divider.visible()
            } else {
                clContent.background =
                    Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_white_bottom_16)
                divider.gone()
            }
            //是否置顶样式
            val isPostTop = item.status == "1"
            //发帖时间
            if (!isPostTop && !item.auditTime.isNullOrBlank()
                && CommunityUIUtils.resolveTime(item.auditTime?.toLongOrNull()) != null
            ) {
                // The time is shown only for posts whose status is not "1" and whose auditTime
                // parses to a Long that resolveTime formats to non-null. For example, a pinned
                // post with status "1" always hides it.
                tvTime.visible()
                item.auditTime?.let {
                    tvTime.text = CommunityUIUtils.resolveTime(it.toLongOrNull())
                }
            } else {
                tvTime.gone()
            }

            //发送小红花
            clSendFlower.setOnThrottleClickListener {
                    // The send area, the send button and the rank adapter's wake callback all pass
                    // the author's user id and nickname to onSendFlowerListener.
                    onSendFlowerListener?.invoke(
                        item.user?.id.orEmpty(), item.user?.campusNickName.orEmpty()
                    )
            }
            //展示小红花排行榜
            val isShowSendFlowerRank = !item.pointLeaderboard?.rankList.isNullOrEmpty()
            // Compares the status numerically, so a status like "01" counts as pinned here, unlike
            // the string check for isPostTop.
            val isPostTopStyle = item.status?.toIntOrNull() == 1
            // The branches are checked in order: a non-empty rank list wins over paid content. A
            // post with both shows the gift title and hides the send area.
            when {
                //小红花礼物排行榜
                isShowSendFlowerRank -> {
                    clSendFlower.gone()
                    clGiftTitle.visible()
                    // The time gets marginM11 as its top margin when the gift title is shown, and
                    // marginM7 in the other two branches.
                    handleTimeLocation(marginM11)
                }
                //付费内容
                item.paidContent != null -> {
                    clSendFlower.gone()
                    clGiftTitle.gone()
                    // On pinned posts the group is hidden. In the no-gift branch the send area is
                    // hidden as well, so a pinned post shows neither.
                    if (isPostTopStyle) {
                        group.gone()
                    } else {
                        group.visible()
                    }

                    handleTimeLocation(marginM7)
                }
                //无礼物
                else -> {
                    clGiftTitle.gone()
                    if (isPostTopStyle) {
                        group.gone()
                        clSendFlower.gone()
                    } else {
                        group.visible()
                        clSendFlower.visible()
                    }
                    handleTimeLocation(marginM7)
                }
            }
            // Missing or non-numeric values become 0. The giver count fills the first format slot
            // and the point total fills the second.
            val currentFlower = item.pointLeaderboard?.totalGiverCount?.toIntOrNull() ?: 0
            val giftCount = item.pointLeaderboard?.totalGivePoint?.toIntOrNull() ?: 0
            tvFlowerCount.text = String.format(
                Resource.getString(R.string.post_detail_send_flower_count),
                currentFlower,
                giftCount
            )
            //跳转送小红花
            clSend.setOnThrottleClickListener {
                    onSendFlowerListener?.invoke(
                        item.user?.id.orEmpty(), item.user?.campusNickName.orEmpty()
                    )
            }
            //唤起发送小红花弹层
            postGiftRankAdapter.onWakeSendFlowerDialogListener = {
                onSendFlowerListener?.invoke(
                    item.user?.id.orEmpty(), item.user?.campusNickName.orEmpty()
                )
            }
            //跳转排行榜页面
            clGift.setOnThrottleClickListener {
                    // Unlike the send callbacks, this passes the post id instead of the author's
                    // user id, together with the author's nickname.
                    onShowFlowerBoardListener?.invoke(
                        item.id.orEmpty(), item.user?.campusNickName.orEmpty()
                    )
            }
            // Null entries produced by the mapper are dropped. When rankList is null, setData is
            // not called and the rank adapter keeps its previous data.
            item.pointLeaderboard?.rankList?.run {
                postGiftRankAdapter.setData(PostGiftRankInfoMapper.transform(this).filterNotNull())
            }
        }

        private fun handleTimeLocation(topMargin: Int) {
            // Assumes tvTime's parent is a ConstraintLayout. Assigning the params back makes the
            // new margin take effect.
            val params = tvTime.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = topMargin
            tvTime.layoutParams = params
        }

        fun updateView(postInfo: PostInfo?, flowerCount: Int) {
            // Finds the signed-in user's entry by comparing each rank userId with the encrypted
            // UIDSync value.
            val currentRankInfo =
                postInfo?.pointLeaderboard?.rankList?.firstOrNull { it?.userId == DecryptUtil.encryptUserId(UserCenter.UIDSync) }
            // The first gift swaps the send area for the gift title, as the rank-list branch of
            // bindData does. This happens only while the send area is visible, so pinned posts,
            // where it is hidden, are left as they are.
            if (flowerCount != 0 && clSendFlower.visibility == View.VISIBLE) {
                clSendFlower.gone()
                clGiftTitle.visible()
                handleTimeLocation(marginM11)
            }
            val currentFlower = postInfo?.pointLeaderboard?.totalGiverCount?.toIntOrNull() ?: 0
            // A new giver adds one, an existing one does not. For example, with totalGiverCount
            // "3", a user missing from the list gives 4 and a listed user gives 3. flowerCount
            // replaces the point total instead of being added to it.
            val currentCount = if (currentRankInfo == null) {
                currentFlower + 1
            } else {
                currentFlower
            }
            tvFlowerCount.text = String.format(
                Resource.getString(R.string.post_detail_send_flower_count),
                currentCount,
                flowerCount
            )
            //更新本地排行榜数据
            val updateRankList = PostGiftRankInfoMapper.updateLocalData(
                postInfo?.pointLeaderboard?.rankList, flowerCount
            ).filterNotNull()
            //本地数据变更
            postInfo?.pointLeaderboard?.run {
                // Mutates the bound item's existing leaderboard in place, so the next full bind
                // reads these values.
                rankList = updateRankList
                totalGivePoint = flowerCount.toString()
                totalGiverCount = currentCount.toString()
            } ?: postInfo?.apply {
                // Runs only when the post had no leaderboard, creating one with hasMore and
                // virtualRank left null.
                pointLeaderboard = FlowerRankInfo(
                    rankList = updateRankList,
                    hasMore = null, virtualRank = null,
                    totalGiverCount = currentCount.toString(),
                    totalGivePoint = flowerCount.toString()
                )
            }
            // The rank row shows the locally updated list right away, without a full rebind.
            postGiftRankAdapter.setData(updateRankList)
        }
    }

    /**
     * Keys of the payload Bundle: KEY_SEND_FLOWER carries an Int point total, KEY_VOTE a String
     * passed to updateVoteView, and KEY_DOWNLOAD_FILE a DownloadInfo parcelable.
     */
    companion object {
        //送小红花
        const val KEY_SEND_FLOWER = "key_send_flower"
        //完成投票
        const val KEY_VOTE = "key_vote"
        //下载文件
        const val KEY_DOWNLOAD_FILE = "key_download_file"
    }
}
