package com.tmall.common.community

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.FlowerRankInfo
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.manager.DownloadManager
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.FlowerCountView
import com.tmall.campus.ui.widget.PostVoteView
import com.tmall.campus.ui.widget.TripleAvatarView
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

class FindPartnerView: LinearLayout {

    private lateinit var clAttention: ConstraintLayout
    private lateinit var tvAttention: TextView
    private lateinit var rvPhoto: RecyclerView
    private lateinit var postVote: PostVoteView
    private lateinit var llFlowerList: View
    private lateinit var tripleAvatarView: TripleAvatarView
    private lateinit var tvFlowerNickname: TextView
    private lateinit var tvFlowerSend: TextView
    private lateinit var flAiRealTag: FrameLayout
    lateinit var flowerCountView: FlowerCountView
    private var onVoteOptionClickListener: ((optId: String, voteId: String, postId: String) -> Unit)? =  null
    private var showFlowerList: Boolean = true
    private val margin6 = Resource.getDimens(R.dimen.dp_6).toInt()
    private val margin12 = Resource.getDimens(R.dimen.dp_12).toInt()

    private var pageName: String? = null

    private suspend fun startDownloadFile(url: String?, postId: String) {
        DownloadManager.startDownload(url, postId) { isSuccess ->
            val ctx = context
            // The download callback may arrive off the main thread, so the result is posted to
            // Dispatchers.Main before touching views.
            ctx.launch(Dispatchers.Main) {
                downloadResult(isSuccess)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleRvBlankEvent(data: PostInfo) {
        rvPhoto.setOnTouchListener { _, event ->
            when(event.action) {
                MotionEvent.ACTION_UP -> {
                    // A release outside any child counts as a tap on the blank area and opens the
                    // post detail. Returning false lets the RecyclerView still handle the up
                    // event.
                    if (rvPhoto.findChildViewUnder(event.x, event.y) == null) {
                        goPostDetail(data)
                    }
                    false
                }

                else -> true
            }
        }
    }

    /**
     * 更新鲜花列表
     */
    private fun updateFlowerList(flowerRankInfo: FlowerRankInfo?, anim: Boolean) {
        // Hides the list when the ranking is null or empty, or when showFlowerList is off; the tag
        // margin is reset to match in either case.
        if (flowerRankInfo?.virtualRank.isNullOrEmpty() || !showFlowerList) {
            llFlowerList.gone()
            updateFlAiRealTag(false)
            return
        }

        llFlowerList.visible()
        // Keeps at most the first three non-null ranked entries; five entries give indices 0 to 2,
        // and a single entry gives just that one.
        val topList = flowerRankInfo?.virtualRank?.filterNotNull()?.let { it.subList(0, min(it.size, 3)) } ?: emptyList()
        // The order is reversed before handing it to the avatar view, so the first-ranked entry is
        // passed last.
        tripleAvatarView.setAvatar(topList.reversed())
        // Reads index 0 of the unfiltered list, so a null first entry leaves the nickname null
        // even when later entries exist.
        tvFlowerNickname.text = flowerRankInfo?.virtualRank?.get(0)?.campusNickName
        // A count that is missing or not numeric is treated as 0, so the plain "gave" text is used
        // unless the parsed count is above 1.
        tvFlowerSend.text = if ((flowerRankInfo?.totalGiverCount?.toIntOrNull() ?: 0) > 1) {
            context.getString(R.string.people_gave, flowerRankInfo?.totalGiverCount)
        }else context.getString(R.string.gave)

        flowerCountView.updateText(flowerRankInfo?.totalGivePoint, anim)
        updateFlAiRealTag(true)
    }

    /**
     * 更新ai真实标签的布局
     */
    private fun updateFlAiRealTag(isFlowerListVisible: Boolean) {
        val layoutParams = flAiRealTag.layoutParams as LayoutParams
        // The tag sits 12 dp below a visible flower list and 6 dp otherwise; the params are
        // reassigned so the new margin is applied.
        layoutParams.topMargin = if (isFlowerListVisible) margin12 else margin6
        flAiRealTag.layoutParams = layoutParams
    }

    /**
     * 更新投票view
     */
    fun updateVoteView(data: PostInfo, voteOptionId: String? = null) {
        // Without a vote the view is hidden and nothing else runs.
        data.vote ?: kotlin.run { postVote.gone(); return }
        postVote.visible()
        // A null option id means a full bind of the vote data and its click listener; otherwise
        // only the selected option is refreshed.
        if (voteOptionId == null) {
            data.id?.let { id ->
                data.vote?.let { postVote.setData(it, id, pageName) }
            }
            postVote.setOnOptionClickListener(onVoteOptionClickListener)
        } else {
            postVote.updateVoteOption(data)
        }
    }

    /**
     * 更新关注view
     */
    fun updateAttentionView(status: String) {
        // Statuses matching none of the known values leave the follow view as it was.
        if (status == FollowStatus.UNKNOWN.status) {
            // The unknown status checks the login state on the main thread: logged-in users see no
            // follow button, everyone else sees the follow prompt.
            CoroutineScope(Dispatchers.Main).launch {
                if (userCenter?.isLogin() == true) {
                    clAttention.gone()
                } else {
                    clAttention.visible()
                    clAttention.background =
                        Resource.getDrawable(R.drawable.bg_post_attention)
                    tvAttention.text = Resource.getString(R.string.post_attention)
                    tvAttention.setTextColor(
                        Resource.getColor(R.color.ct_official_tag)
                    )
                }
            }
        } else if (status == FollowStatus.FOLLOWED.status) {
            clAttention.visible()
            clAttention.background =
                Resource.getDrawable(R.drawable.bg_post_attentioned)
            tvAttention.text = Resource.getString(R.string.post_attentioned)
            tvAttention.setTextColor(
                Resource.getColor(R.color.color_BFBFBF)
            )
        } else if (status == FollowStatus.UNFOLLOW.status) {
            clAttention.visible()
            clAttention.background =
                Resource.getDrawable(R.drawable.bg_post_attention)
            tvAttention.text = Resource.getString(R.string.post_attention)
            tvAttention.setTextColor(
                Resource.getColor(R.color.ct_official_tag)
            )
        } else if (status == FollowStatus.FANS_FOLLOWED.status) {
            clAttention.visible()
            clAttention.background =
                Resource.getDrawable(R.drawable.bg_post_attention)
            tvAttention.text =
                Resource.getString(R.string.post_attention_back)
            tvAttention.setTextColor(
                Resource.getColor(R.color.ct_official_tag)
            )
        } else if (status == FollowStatus.ALL_FOLLOWED.status) {
            clAttention.visible()
            clAttention.background =
                Resource.getDrawable(R.drawable.bg_post_attentioned)
            tvAttention.text =
                Resource.getString(R.string.post_attention_each_other)
            tvAttention.setTextColor(
                Resource.getColor(R.color.color_BFBFBF)
            )
        }
    }
}
