/*
 * Renders a list of interaction messages, one inflated row per item, and reports taps on a row's
 * avatar, reply, praise and follow controls to callbacks the host sets on the adapter.
 * InteractiveViewHolder.refresh fills every part of a row from one InteractiveListInfo, and the
 * adapter's type chooses between showing the follow button or the original-post block.
 * updateCommentPraiseStatus changes the praise flags on the matching item and asks for that row to
 * be rebound, so refresh redraws the praise button from the new state.
 */
package com.tmall.campus.community.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.R
import com.tmall.campus.community.message.bean.InteractiveListInfo
import com.tmall.campus.community.message.bean.ReceiveCommentInfo
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.setHighlight

/**
 * @desc  消息模块 互动数据展示适配器
 */
class CommunityMessageAdapter(val type: String = "xypraise") :
    BaseQuickAdapter<InteractiveListInfo, CommunityMessageAdapter.InteractiveViewHolder>() {

    /**
     * The row click lambdas read these properties when the tap happens, not when the row is bound,
     * so a listener set after binding still receives clicks.
     */
    var onFollowClickListener: ((Int, InteractiveListInfo) -> Unit)? = null
    /**
     * The TextView passed first is the row's praise button, so the host can restyle it directly
     * without waiting for a rebind.
     */
    var onPraiseClickListener: ((TextView, Int, InteractiveListInfo) -> Unit)? = null
    var onReplyClickListener: ((Int, InteractiveListInfo) -> Unit)? = null

    var userAvatarClickListener: OnUserAvatarClickListener? = null
    /**
     * A new holder is built on each call; the view is inflated with attachToRoot false because the
     * RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): InteractiveViewHolder {
        val rootView = LayoutInflater.from((parent.context))
            .inflate(R.layout.item_community_interactive, parent, false)
        return InteractiveViewHolder(rootView)
    }

    /**
     * The item argument is ignored and the item is read again through getItem; if that returns
     * null, refresh is skipped and the row keeps what it showed before.
     */
    override fun onBindViewHolder(holder: InteractiveViewHolder, position: Int, item: InteractiveListInfo?) {
        getItem(position)?.let {
            holder.refresh(it, position)
        }
    }

    /**
     * Declared inner so refresh can read the adapter's listeners and type; each view is looked up
     * once per holder, on first use.
     */
    inner class InteractiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val timeTv: TextView by lazy { itemView.findViewById(R.id.time_tv) }
        private val avatarIv: ImageView by lazy { itemView.findViewById(R.id.avatar_iv) }
        val nicknameTv: TextView by lazy { itemView.findViewById(R.id.nick_name_tv) }
        val sexIv: ImageView by lazy { itemView.findViewById(R.id.sex_iv) }
        private val campusTv: TextView by lazy { itemView.findViewById(R.id.campus_tv) }
        //原评论（留言）的图片区域
        val postImageIv: ImageView by lazy { itemView.findViewById(R.id.origin_post_image) }
        //原评论（留言）的内容区域
        val postContentTv: TextView by lazy { itemView.findViewById(R.id.origin_post_content) }
        //原评论的回复文字
        val refTextTv: TextView by lazy { itemView.findViewById(R.id.reference_text_tv) }
        //原评论的回复内容区域view
        val refContainer: View by lazy { itemView.findViewById(R.id.reference_container) }
        //互动行为文案tv
        val actionTextTv: TextView by lazy { itemView.findViewById(R.id.action_text_tv) }
        val replyTv: TextView by lazy { itemView.findViewById(R.id.reply_btn) }
        val praiseTv: TextView by lazy { itemView.findViewById(R.id.praise_btn) }
        private val tvFollow: TextView by lazy { itemView.findViewById(R.id.tv_follow) }
        val llContainer: View by lazy { itemView.findViewById(R.id.origin_post_container) }

        /**
         * Each step sets visibility in both directions because holders are reused, and a view left
         * alone would keep the previous item's state; click lambdas capture the position as it was
         * at bind time.
         */
        fun refresh(itemInfo: InteractiveListInfo, position: Int) {
            // A null or empty avatar both fall back to the default avatar; only a non-empty string
            // is loaded as given.
            var glideObj: String = UserCenter.getDefaultAvatar()
            itemInfo.avatar?.let {
                glideObj = it.ifEmpty {
                    UserCenter.getDefaultAvatar()
                }
            }
            avatarIv.load(glideObj, placeHolder = com.tmall.campus.ui.R.drawable.avatar_placeholder)
            avatarIv.setOnClickListener {
                userAvatarClickListener?.onAvatarClick(itemInfo, position)
            }

            //1.展示互动时间
            if (!itemInfo.timeStr.isNullOrEmpty()) {
                timeTv.visible()
                timeTv.text = itemInfo.timeStr
            } else {
                timeTv.gone()
            }

            //2.展示性别头像
            try {
                // Only sex 0 shows the female icon; any other value shows the male icon, and an
                // exception from load is swallowed, leaving the icon as it was.
                if (itemInfo.sex == 0) {
                    sexIv.load(com.tmall.campus.ui.R.drawable.ic_female)
                } else {
                    sexIv.load(com.tmall.campus.ui.R.drawable.ic_male)
                }
            } catch (exception: Exception) {

            }


            nicknameTv.text = itemInfo.nickname
            //3.展示校园标识（已经实名认证才显示对应的校园）
            if (itemInfo.authStatus == AuthStatus.AUTHENTICATED.value) {
                campusTv.visible()
            } else {
                campusTv.gone()
            }
            // The campus text is set even while hidden.
            campusTv.text = itemInfo.campus

            //4.展示原评论（留言内容）
            if (itemInfo.isDelete) {
                // A deleted original post always shows the deleted placeholder and hides the text,
                // whatever postImage holds.
                postImageIv.visible()
                postImageIv.setImageResource(R.drawable.ic_post_delete)
                postContentTv.gone()
            } else {
                // Precedence is postImage, then postContent, then a voice label taken from
                // originComment.post, and otherwise empty text.
                if (itemInfo.postImage.isNullOrEmpty()) {
                    postImageIv.gone()
                    postContentTv.visible()
                    if (!itemInfo.postContent.isNullOrEmpty()) {
                        postContentTv.setExpressionText(itemInfo.postContent)
                    } else {
                        itemInfo.originComment?.post?.let {
                            // isVoicePost is compared with true, so null counts as not a voice
                            // post.
                            if (it.isVoicePost == true) {
                                postContentTv.setText(R.string.voice_post)
                            } else {
                                postContentTv.text = ""
                            }
                        } ?: run {
                            postContentTv.text = ""
                        }
                    }
                } else {
                    postImageIv.visible()
                    postImageIv.load(itemInfo.postImage)
                    postContentTv.gone()
                }
            }

            //5.展示引用和引用回复内容
            if (itemInfo.referencePostContent.isNullOrEmpty()) {
                refContainer.gone()
            } else {
                refContainer.visible()
                refTextTv.setExpressionText(itemInfo.referencePostContent)
            }
            //6.展示互动行为文案以及是否高亮
            var action = itemInfo.actionText
            // A null actionText or highLightText clears only the action text; steps 7 to 9 still run.
            val highlight = itemInfo.highLightText
            if (action != null && highlight != null) {
                //展示互动文字和是否高亮
                //不高亮是没有自定义action的情况,但有些语音互动消息没有自定义action,所以要算上语音互动两个字
                if (itemInfo.actionText == itemInfo.highLightText) {
                    // Example: actionText "liked" equal to highLightText "liked" with an AUD
                    // receive comment gives the text "liked" followed by the voice_comment string,
                    // while the highlight still targets only "liked".
                    action =
                        action + if (itemInfo.originComment?.receiveComment?.mediaType == CommunitySourceType.AUD.type)
                            Resource.getString(R.string.voice_comment) else ""
                }
                val color = Resource.getString(R.string.post_comment_highlight_color)
                actionTextTv.setExpressionText(action)
                // The highlight runs on the text produced by setExpressionText, so it must come
                // after it; doing it before would be overwritten.
                actionTextTv.setHighlight(actionTextTv.text, highlight, color)
            } else {
                actionTextTv.text = ""
            }

            //7.展示回复或点赞
            if (itemInfo.isDelete || itemInfo.isCommentDelete || itemInfo.originComment == null) {
                replyTv.gone()
                praiseTv.gone()
            } else {
                replyTv.visible()
                // Listeners are set again on every bind so they capture the current item and
                // position rather than a recycled row's old ones.
                replyTv.setOnClickListener {
                    onReplyClickListener?.invoke(position, itemInfo)
                }
                praiseTv.setOnClickListener {
                    onPraiseClickListener?.invoke(praiseTv, position, itemInfo)
                }
                praiseTv.visible()
            }

            //8.判断点赞
            if (itemInfo.isPraise == true) {
                praiseTv.setTextColor(Resource.getColor(R.color.comment_praised))
                var drawable = Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_liked)
                praiseTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            } else {
                praiseTv.setTextColor(Resource.getColor(R.color.comment_no_praise))
                var drawable = Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_interactive_like)
                praiseTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }

            //9.关注及回粉
            if(this@CommunityMessageAdapter.type == "xyfollow"){
                llContainer.gone()
                // UNFOLLOW and any unmatched status get the same follow styling.
                when (itemInfo.followedStatus) {
                    FollowStatus.FOLLOWED.status -> {
                        tvFollow.text = Resource.getString(R.string.followed)
                        tvFollow.setBackgroundResource(R.drawable.bg_message_action_btn)
                        tvFollow.setTextColor(Resource.getColor(com.luck.picture.lib.R.color.ps_color_66))
                    }
                    FollowStatus.FANS_FOLLOWED.status -> {
                        tvFollow.text = Resource.getString(R.string.follow_back)
                        tvFollow.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
                        tvFollow.setTextColor(Resource.getColor(R.color.white))
                    }
                    FollowStatus.ALL_FOLLOWED.status -> {
                        tvFollow.text = Resource.getString(com.tmall.campus.ui.R.string.post_chat)
                        tvFollow.setBackgroundResource(R.drawable.bg_guide_btn)
                        tvFollow.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_official_tag))
                    }
                    FollowStatus.UNFOLLOW.status -> {
                        tvFollow.text = Resource.getString(R.string.follow)
                        tvFollow.setBackgroundResource((com.tmall.campus.ui.R.drawable.bg_btn_post_selected))
                        tvFollow.setTextColor(Resource.getColor((R.color.white)))
                    }
                    else -> {
                        //其他,目前为未关注
                        tvFollow.text = Resource.getString(R.string.follow)
                        tvFollow.setBackgroundResource((com.tmall.campus.ui.R.drawable.bg_btn_post_selected))
                        tvFollow.setTextColor(Resource.getColor((R.color.white)))
                    }
                }
                tvFollow.visible()
                tvFollow.setOnClickListener {
                    onFollowClickListener?.invoke(position, itemInfo)
                }

            } else {
                llContainer.visible()
                tvFollow.gone()
            }
        }
    }

    /**
     * Invoked from the avatar tap with the item and bind-time position.
     */
    interface OnUserAvatarClickListener {
        /**
         * 点击头像
         */
        fun onAvatarClick(item: InteractiveListInfo, position: Int)
    }

    /**
     * Scans items in order and stops at the first item whose receiveComment id equals commentId;
     * later items with the same id are not updated.
     */
    fun updateCommentPraiseStatus(commentId: String, isPraise: Boolean) {
        var targetComment: ReceiveCommentInfo? = null
        var targetIndex = -1
        for ((index, item) in items.withIndex()) {
            if (item?.originComment?.receiveComment?.id == commentId) {
                targetComment = item?.originComment?.receiveComment
                targetIndex = index
                break
            }
        }
        // Returns when nothing matched, and on the next line when the comment already has the
        // requested state, so no needless rebind is requested.
        if (targetIndex < 0 || targetComment == null) return
        if (targetComment.isPraise == isPraise) return
        targetComment.isPraise = isPraise
        // The row's own isPraise is set as well because refresh styles the praise button from the
        // item's flag, not the comment's.
        getItem(targetIndex)?.isPraise = isPraise
        // This triggers onBindViewHolder for that index, which runs refresh and redraws the praise
        // color and icon.
        notifyItemChanged(targetIndex)
    }
}
