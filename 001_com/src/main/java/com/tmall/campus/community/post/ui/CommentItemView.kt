/*
 * Renders one comment row in a post's comment list, inflating a layout into this FrameLayout and
 * filling it from a PostInfo.Comment: avatar, nickname, gender icon, campus, post-author badge,
 * reply text, time, likes, flower count and an optional audio clip. bindData stores the comment,
 * postId and postUserId in fields, and later handlers read them back, so it must run before likes,
 * replies, reports or deletes. A like tap reaches PraiseCommentAction through onPraise, and a row
 * tap opens a reply through CommentHelper. A delete is confirmed in a dialog, then doDelete sends
 * the request on the IO dispatcher and posts a CommentDeleteEvent on LiveEventBus.
 */
package com.tmall.campus.community.post.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.didi.drouter.api.DRouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.apicenter.ResponseException
import com.tmall.campus.apicenter.handleResponseException
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.getHostActivity
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.SocialAuthMarkUtil
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.community.CommunityUIUtils
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.applyVipNicknameStyle
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.setHighlightClick
import com.tmall.campus.utils.textview.SpannableTextView
import com.tmall.common.community.CommentAudioView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * Each of the three constructors calls initView, so the layout is inflated however the view is
 * created, from code or from XML.
 */
class CommentItemView : FrameLayout {
    constructor(context: Context):super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    /**
     * Set by initView, and every lazy lookup below searches inside it; each lookup runs once on
     * first access and then keeps the found view.
     */
    lateinit var itemView: View
    private val ivAvatar: ImageView by lazy {
        itemView.findViewById(R.id.iv_avatar)
    }
    private val tvNickName: TextView by lazy {
        itemView.findViewById(R.id.tv_nickname)
    }
    private val ivSex:ImageView by lazy {
        itemView.findViewById(R.id.iv_sex)
    }

    private val  tvCampus : TextView by lazy {
        itemView.findViewById(R.id.tv_campus)
    }
    private val tvIdentity: TextView by lazy {
        itemView.findViewById(R.id.tv_identity)
    }

    private val tvComment: SpannableTextView by lazy {
        itemView.findViewById(R.id.tv_comment)
    }
    private val tvTime: TextView by lazy {
        itemView.findViewById(R.id.tv_time)
    }

    private val ivOfficialAuth by lazy {
        itemView.findViewById<ImageView>(R.id.iv_official_auth)
    }

    val clFlower: View by lazy {
        itemView.findViewById(R.id.cl_comment_user_flower)
    }

    val tvFlower: TextView by lazy {
        itemView.findViewById(R.id.tv_flower)
    }

    private val commentAudioView: CommentAudioView by lazy {
        itemView.findViewById(R.id.comment_audio_view)
    }

    private val tvLikeNum: TextView by lazy {
        itemView.findViewById(R.id.tv_like)
    }

    private val ivLike: ImageView by lazy {
        itemView.findViewById(R.id.iv_like)
    }

    private val commentLikeView: View by lazy {
        itemView.findViewById(R.id.v_comment_like)
    }

    val activity: FragmentActivity by lazy {
        getHostActivity() as? FragmentActivity ?: object : FragmentActivity() {}
    }

    /**
     * Scoped to the host activity through ViewModelProvider, so every row in the same activity
     * shares one PostViewModel instance.
     */
    val viewModel: PostViewModel by lazy {
        ViewModelProvider(activity).get(PostViewModel::class.java)
    }

    /**
     * These three fields hold the last values given to bindData and are read later by the click,
     * like, report and delete paths.
     */
    var comment: PostInfo.Comment? = null
    var postUserId: String? = null
    var postId: String? = null

    fun initView(context: Context) {
        itemView  = View.inflate(context, R.layout.item_comment, this)
    }

    /**
     * All view binding and every listener sit inside item.user?.let, so a comment with a null user
     * still updates the three fields, but its views keep whatever they showed before.
     */
    fun bindData(postId: String?, postUserId: String?, item: PostInfo.Comment) {
        this.postId = postId
        this.postUserId = postUserId
        this.comment = item
        item.user?.let { user ->
            val avatarUrl = if (user.avatarUrl.isNullOrBlank()) UserCenter.getDefaultAvatar() else user.avatarUrl
            ivAvatar.load(avatarUrl.toString(),
                transformation = CenterCrop(), placeHolder = com.tmall.campus.ui.R.drawable.avatar_placeholder)
            // The nickname is only replaced when non-null, so a reused row can keep an earlier
            // name.
            user.campusNickName?.let { nickName->
                tvNickName.text = nickName
            }
            tvNickName.applyVipNicknameStyle(item.user?.vipType)
            if (user.sex.isNullOrBlank()) {
                ivSex.gone()
            } else {
                // "0" shows the woman icon, "1" the man icon, and any other value hides the icon.
                when(user.sex) {
                    "0"-> {
                        ivSex.visible()
                        ivSex.setImageResource(com.tmall.campus.ui.R.drawable.ic_gender_woman)
                    }
                    "1"->{
                        ivSex.visible()
                        ivSex.setImageResource(com.tmall.campus.ui.R.drawable.ic_gender_man)
                    }
                    else -> {
                        ivSex.gone()
                    }
                }
            }
            // The badge marks comments written by the post's own author.
            if (user.id == postUserId) {
                tvIdentity.visible()
            } else {
                tvIdentity.gone()
            }
            item.content?.let { content ->
                if (item.refUser?.campusNickName.isNullOrEmpty() || (item.refId?.toLongOrNull() ?: 0L) == 0L || (item.parentId?.toLongOrNull() ?: 0L) == 0L || item.parentId == item.refId) {
                    tvComment.setExpressionText(content)
                } else {
                    val text = String.format(
                        Resource.getString(R.string.comment_reply_tips),
                        item.refUser?.campusNickName,
                        content
                    )
                    // The nickname inside the formatted reply is coloured #4E67A4, not bold, and
                    // tapping it opens the referenced user's profile; the returned builder is then
                    // passed through setExpressionText.
                    var builder = tvComment.setHighlightClick(text, item.refUser?.campusNickName.orEmpty(), highlightColor = "#4E67A4", isBold = false) {
                        DRouter.build("/user/profile").putExtra("uid", item.refUser?.id).start(context)
                    }
                    tvComment.setExpressionText(builder)
                }
            }
            item.commentTime?.let {
                // A commentTime that does not parse as Long reaches resolveTime as null.
                tvTime.text = CommunityUIUtils.resolveTime(it.toLongOrNull())
            }
            ivAvatar.setOnThrottleClickListener {
                DRouter.build("/user/profile").putExtra("uid", user.id).start(context)
            }

            if (user.campusName.isNullOrBlank()) {
                tvCampus.gone()
            } else {
                tvCampus.visible()
                tvCampus.text = user.campusName
            }

            // The like icon and count are drawn from the comment's current isPraise and
            // praiseCount values.
            updateLikeStatus()
            commentLikeView.setOnThrottleClickListener {
                context.launch {
                    onPraise()
                }
            }
            // A tap on a row whose id equals the post id does nothing; any other row opens a reply
            // to that comment.
            itemView.setOnThrottleClickListener {
                if (item.id == postId) {
                    // 主贴本身不处理
                } else {
                    onReply(item)
                }
            }
            // Returning true consumes the long press, and the menu check runs in a main-dispatcher
            // coroutine.
            itemView.setOnLongClickListener {
                context.launch(Dispatchers.Main) {
                    verifyLongClickMenuAndShow(item, postId, item, postUserId)
                }
                true
            }

            // The official mark needs both an authenticated status and a non-blank auth type,
            // which also picks its image.
            if (item.user?.socialAuthStatus == AuthStatus.AUTHENTICATED.value && !item.user?.socialAuthType.isNullOrBlank()) {
                ivOfficialAuth.visible()
                SocialAuthMarkUtil.setImageConfig(ivOfficialAuth, item.user?.socialAuthType)
            } else {
                ivOfficialAuth.gone()
            }
            // The container is shown only when totalGivePoint parses as Int, but the text is set
            // whenever the value is non-null. So "5" shows the formatted text, while "abc" fills
            // the text but leaves the container hidden.
            if(item.pointTransferRecord?.totalGivePoint?.toIntOrNull() == null) {
                clFlower.gone()
            } else {
                clFlower.visible()
            }
            item.pointTransferRecord?.totalGivePoint?.let {
                tvFlower.text = String.format(Resource.getString(R.string.received_flower), it)
            }
            bindAudioData(item)
        }
    }

    /**
     * The audio view appears only for AUD media with non-null audio info, and the text then shows
     * only if there is non-blank content. Any other comment always shows the text and hides the
     * audio view.
     */
    fun bindAudioData(comment: PostInfo.Comment) {
        val audioMediaInfo = comment.audioMediaInfo
        if (comment.mediaType == CommunitySourceType.AUD.type && audioMediaInfo != null){
            commentAudioView.visible()
            commentAudioView.audioMediaInfo = audioMediaInfo
            // The duration is parsed as Double and truncated, so "12.7" becomes 12 and a missing
            // value becomes 0.
            commentAudioView.setDuration(audioMediaInfo.audioInfo?.duration?.toDoubleOrNull()?.toInt() ?: 0)
            if (comment.content.isNullOrBlank().not()) {
                tvComment.visible()
            } else {
                tvComment.gone()
            }
        } else {
            tvComment.visible()
            commentAudioView.gone()
        }
    }
    fun onPraise() {
        // Nothing happens unless the comment id parses as Long. The comment field is read again
        // inside the coroutine, so the action uses whatever comment is bound when it runs.
        comment?.id?.toLongOrNull()?.let { commentId ->

            context.launch(Dispatchers.Main) {
                // The action flips the praise, redraws the icon and count and tells the list.
                comment?.let { PraiseCommentAction(this@CommentItemView, it, commentId).execute() }
            }
        }
    }

    fun updateLikeStatus() {
        comment?.apply {
            // Only the exact lowercase string "true" counts as liked, because
            // toBooleanStrictOrNull rejects other spellings.
            ivLike.setImageResource(if (isPraise?.toBooleanStrictOrNull() == true) R.drawable.ic_input_liked else R.drawable.ic_input_like)
            tvLikeNum.setTextColor(Resource.getColor(if (isPraise?.toBooleanStrictOrNull() == true) com.tmall.campus.ui.R.color.color_FF485E else com.tmall.campus.ui.R.color.color_999999))
            // Negative or unparsable counts become 0, which hides the count, so "-3" and "x" both
            // show nothing.
            val likeNum = max(praiseCount?.toIntOrNull() ?: 0, 0)
            if (likeNum == 0) {
                tvLikeNum.gone()
            } else {
                tvLikeNum.visible()
                tvLikeNum.text = likeNum.toString()
            }
        }
    }

    /**
     * Changes only the model fields and never the views, so a redraw still needs updateLikeStatus.
     * For example, praiseCount "4" with like true becomes "5", and "-2" is clamped to 0 before
     * adding, giving "1".
     */
    fun updateLikeNum(like: Boolean) {
        comment?.apply {
            val oldLikeNum = max(praiseCount?.toLongOrNull() ?: 0L, 0L)
            isPraise = like.toString()
            val newLikeNum = if (like) {
                // 自增
                oldLikeNum + 1
            } else {
                // 自减
                if (oldLikeNum > 0) {
                    oldLikeNum - 1
                } else {
                    // This return leaves updateLikeNum itself, since apply is inline: unliking at
                    // a count of 0 sets isPraise to "false" but leaves praiseCount unchanged.
                    return
                }
            }
            praiseCount = newLikeNum.toString()
        }
    }

    fun onReply(comment: PostInfo.Comment) {
        // A new CommentHelper is created for each reply, using the resolved activity.
        CommentHelper(activity).commentReply(postId, comment)
    }


    /**
     * 点击举报，跳转到h5进行举报
     *
     * userId 被举报者id
     * commentId 评论id
     * postId 帖子id
     */
    fun reportComment(userId: String?, commentId: String?) {
        // The check uses the bound postId field, not a parameter, so reporting does nothing before
        // bindData gives a non-blank post id.
        if (userId.isNullOrBlank() || postId.isNullOrBlank()) {
            return
        }
        // If building the query string throws, the bare report URL is opened without parameters.
        val url = try {
            Uri.parse(LocalUrlConfig.REPORT_USER_URL).buildUpon()
                .appendQueryParameter("reportUserId", userId)
                .appendQueryParameter("commentId", commentId)
                .build().toString()
        } catch (e: Exception) {
            LocalUrlConfig.REPORT_USER_URL
        }
        context.openWebViewUrl(url)
    }

    /**
     * 送花入口
     */
    fun sendFlower(userId: String?, commentId: String?, item: PostInfo.Comment) {
        // userId is compared with the encrypted form of the current user's id, so it has to arrive
        // in that same encrypted form for the self-check to match.
        if (DecryptUtil.encryptUserId(UserCenter.getUIDSync()) == userId) {
            ToastUtils.showToast(Resource.getString(R.string.not_send_flower_to_oneself))
            return
        }
        context.launch(Dispatchers.Main) {
            // SendFlowerAction runs only inside the checkSendFlower callback, and null ids are
            // passed to it as empty strings.
            PostUtils.checkSendFlower(activity) {
                SendFlowerAction(commentId ?: "", userId ?: "", this@CommentItemView, item)()
            }
        }
    }

    /**
     * 删除评论
     */
    fun deleteComment(commentId: String?) {
        // Blank or non-numeric ids return before any dialog is shown.
        if(commentId.isNullOrBlank() || commentId.toLongOrNull() == null) {
            return
        }
        val dialog = NormalConfirmDialog.newInstance(Resource.getString(R.string.comment_delete_title),
            Resource.getString(R.string.comment_delete_content),
            Resource.getString(com.tmall.campus.ui.R.string.btn_positive_text),
            Resource.getString(com.tmall.campus.ui.R.string.btn_negative_text))
        dialog.setContentGravity(Gravity.CENTER)
        dialog.setOnDismissListener {
            // Only a confirming dismiss triggers deletion.
            if (it) {
                doDelete(commentId.toLongOrNull() ?: 0)
            }
        }
        dialog.show(activity.supportFragmentManager, null)
    }

    /**
     * The delete request runs on the IO dispatcher, and the results are handled back on the main
     * dispatcher.
     */
    fun doDelete(id: Long) {
        context.launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    DeleteCommentRequest(id).execute()
                }
                // Success needs the result to be exactly "true". The event then carries the post
                // id, the deleted id and the comment's child count, while any other result shows
                // the generic server-error toast.
                if (response?.result?.toBooleanStrictOrNull() == true) {
                    ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.delete_success))
                    LiveEventBus.send(CommentDeleteEvent(postId, id, comment?.childCommentCount), false)
                } else {
                    ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                }
            }  catch (e: ResponseException) {
                // ResponseException goes to its own handler, and every other exception shows the
                // same generic server-error toast.
                e.handleResponseException()
            }  catch (e: Exception) {
                ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            }
        }
    }

}
