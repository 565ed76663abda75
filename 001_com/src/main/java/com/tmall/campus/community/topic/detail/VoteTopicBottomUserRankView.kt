/*
 * A custom FrameLayout that inflates the bottom user-rank layout into itself and fills the avatar,
 * nickname, rank, vote count and status label from a VoteRankItem. The caller supplies the rank
 * text already formatted, together with a UserRankStatus. getStatusText turns that status into a
 * string resource, or into empty text for users who have not taken part.
 */
package com.tmall.campus.community.topic.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.UserRankStatus
import com.tmall.campus.community.topic.bean.VoteRankItem
import com.tmall.campus.imageloader.load

/**
 * 用户排名视图组件
 */
class VoteTopicBottomUserRankView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val ivAvatar: ImageView
    private val tvNickName: TextView
    private val tvVoteCount: TextView
    private val tvRank: TextView
    private val tvStatus: TextView

    /**
     * Inflating with attachToRoot true puts the layout inside this view, so the later findViewById
     * calls search that inflated layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_sp_topic_bottom_user_rank, this, true)
        ivAvatar = findViewById(R.id.iv_avatar)
        tvNickName = findViewById(R.id.tv_nick_name)
        tvRank = findViewById(R.id.tv_rank_number)
        tvStatus = findViewById(R.id.tv_status)
        tvVoteCount = findViewById(R.id.tv_vote_count)
    }

    /**
     * Only the avatar is skipped when its URL is null, so a reused view keeps its previous image
     * in that case. The other fields always get a value: a null nickname shows empty text, and a
     * null voteNum shows "0".
     */
    fun setUserRankInfo(
        rankItem: VoteRankItem,
        displayRank: String,
        status: UserRankStatus
    ) {
        // 设置头像
        rankItem.user?.avatarUrl?.let {
            ivAvatar.load(it, placeHolder = com.tmall.campus.ui.R.drawable.avatar_placeholder)
        }

        // 设置昵称
        val nickName = rankItem.user?.campusNickName ?: ""
        tvNickName.text = nickName

        // 设置排名
        tvRank.text = displayRank

        // 设置票数
        tvVoteCount.text = (rankItem.voteNum ?: 0).toString()

        // 设置状态文字
        val statusText = getStatusText(status)
        tvStatus.text = statusText
    }

    /**
     * 根据用户状态获取显示文字
     */
    private fun getStatusText(status: UserRankStatus): String {
        // The when covers all four statuses, and NOT_PARTICIPATED returns empty text, which leaves
        // the status label blank.
        return when (status) {
            UserRankStatus.VOTE_ACTIVE_PARTICIPATING -> {
                context.getString(R.string.activity_part) // 已参与 - 活动进行中
            }
            UserRankStatus.VOTE_ENDED_ON_LIST -> {
                context.getString(R.string.activity_on_list) // 上榜 - 活动结束
            }
            UserRankStatus.VOTE_ENDED_NOT_ON_LIST -> {
                context.getString(R.string.activity_not_on_list) // 未上榜 - 活动结束
            }
            UserRankStatus.NOT_PARTICIPATED -> {
                "" // 无 - 未参与
            }
        }
    }
}
