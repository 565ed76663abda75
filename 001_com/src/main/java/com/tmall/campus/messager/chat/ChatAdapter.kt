/*
 * Renders a chat conversation as RecyclerView rows. getItemViewType turns each ChatMessageInfo
 * into a view-type code, and adds one for messages the user sent, so each kind can have an
 * incoming and a self layout. onCreateViewHolder turns that code into a layout and an inner
 * holder. Every holder extends BaseChatViewHolder, whose refresh binds the common parts (sender,
 * time, send status, read caption) and marks incoming messages read. Subclasses call it first and
 * then add their own content. Voice playback uses the shared MediaPlayer singleton, with
 * currentPlayingHolder tracking the animated row. A single placeholder AI-thinking row can be
 * appended and removed.
 */
package com.tmall.campus.messager.chat

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMMsgContent
import com.alibaba.dingpaas.aim.AIMMsgContentType
import com.alibaba.dingpaas.aim.AIMMsgCustomContent
import com.alibaba.dingpaas.aim.AIMMsgSendStatus
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.R
import com.tmall.campus.messager.chat.bean.ChatMessageInfo
import com.tmall.campus.messager.chat.bean.ChatServerTip
import com.tmall.campus.messager.chat.bean.CustomType
import com.tmall.campus.messager.chat.bean.ErrorMessageInfo
import com.tmall.campus.messager.chat.bean.LabelInfo
import com.tmall.campus.messager.service.api.OrderDetailStatus
import com.tmall.campus.messager.service.api.OrderResponses
import com.tmall.campus.messager.service.view.WrapContentDrawable
import com.tmall.campus.route.share.CardShareMessage
import com.tmall.campus.route.share.LinkShareMessage
import com.tmall.campus.route.share.PostShareMessage
import com.tmall.campus.route.share.ShareCardAction
import com.tmall.campus.route.share.ShareCoverType
import com.tmall.campus.ui.R as UiR
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.expression.ExpressionManager
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.FixedPAGView
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.Base64Utils
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.extensions.setHighlightClick
import com.tmall.common.community.MediaPlayer
import java.io.File
import org.json.JSONObject
import org.libpag.PAGView

/**
 * Host screens set the public flags and listener properties. Holders read the flags when they bind
 * and read the listeners when a tap happens, so a change applies to rows bound later or to the
 * next tap.
 */
class ChatAdapter : BaseQuickAdapter<ChatMessageInfo, ChatAdapter.BaseChatViewHolder>() {

    companion object {
        const val TAG = "ChatAdapter"

        /**
         * Lies far above the built-in codes. It is reached only when a custom message's own
         * customContent.type equals this value, and a self label gives TYPE_LABEL + 1, which maps
         * to the same holder.
         */
        const val TYPE_LABEL = 10_000

        /**
         * The other base codes are multiples of ten, so code + 1 can mark the self-sent variant
         * without colliding with another kind. For example, TYPE_IMAGE 20 becomes 21 for a sent
         * image, and an unmatched self message becomes 1.
         */
        const val TYPE_UNKNOWN = 0
        const val TYPE_EMPTY = 100
        const val TYPE_TEXT = 10
        const val TYPE_IMAGE = 20
        const val TYPE_VIDEO = 30
        const val TYPE_SERVER_TIP = 40
        const val TYPE_ORDER_MSG = 50
        const val TYPE_FLOWER_TIP = 60
        const val TYPE_SHARE_POST = 70
        const val TYPE_SHARE_LINK = 80
        const val TYPE_SHARE_CARD = 90
        const val TYPE_AUDIO = 120
        const val TYPE_AI_THINKING = 110

        /**
         * Keys read from the message extension map, and from the sender JSON stored under
         * KEY_SENDER.
         */
        const val KEY_URL = "url"
        const val KEY_SENDER = "sender"
        const val KEY_NICKNAME = "nickname"
        const val KEY_AVATAR = "avatar"
        const val KEY_LABELS = "labels"
        const val KEY_RELATED_QUESTIONS = "relatedQuestions"
        const val AI_THINKING_PAG = "assets://pag/ai_thinking.pag"
        const val PAG_AUDIO_SELF_PLAY = "assets://pag/audio_self_play.pag"
        const val PAG_AUDIO_OTHER_PLAY = "assets://pag/audio_other_play.pag"

        const val KEY_FLOWER_THANKS = "FLOWER_THANKS"

        /**
         * 宽高比阈值，低于该值时裁剪显示
         */
        const val HORIZONTAL_RATIO = 0.32f
        /**
         * Compared with width divided by height for portrait media. For example, 300x1000 gives
         * 0.3 and is cropped, while 600x1000 gives 0.6 and is fitted.
         */
        const val VERTICAL_RATIO = 0.44f

        /** Base64 图片前缀 */
        const val BASE64_HEADER = "data:image/jpeg;base64,"
    }

    /**
     * Resolved once when the adapter is created. maxImageSide caps the long edge of image and
     * video bubbles, and minSquareImageSide is the floor for square or zero-sized media.
     */
    private val maxImageSide = Resource.getDimens(UiR.dimen.dp_190)

    private val minSquareImageSide = Resource.getDimens(UiR.dimen.dp_45)

    /**
     * Fixed short-edge sizes for extreme aspect ratios: alienImageWidth is used for very tall
     * media and alienImageHeight for very wide media.
     */
    private val alienImageWidth = Resource.getDimens(UiR.dimen.dp_87)

    private val alienImageHeight = Resource.getDimens(UiR.dimen.dp_75)

    /**
     * Name and avatar for the AI-thinking row come from remote config. aiName falls back to a
     * bundled string. When avatarUrl is empty, AIThinkingHolder shows a bundled drawable instead.
     */
    private val aiName = ConfigUtils.readStringConfig("ai_answer_name", Resource.getString(R.string.ai_name))

    private val avatarUrl = ConfigUtils.readStringConfig("ai_answer_avatar", "")

    /**
     * When true, the name, avatar and label come from the sender JSON in the message extension
     * instead of ChatMessageInfo.avatar, and the name view is shown.
     */
    var showSenderName = false

    /**
     * Turns on the read/unread caption, which BaseChatViewHolder shows only on self messages that
     * have no visible failure reason.
     */
    var showNotRead = false

    var conv: AIMConversation? = null

    /**
     * Called by the flower-thanks action with a randomly chosen thanks sentence. The adapter only
     * hands the text over.
     */
    var sendTextMsg: ((text: String) -> Unit)? = null

    var imageClickListener: OnImageClickListener? = null

    var videoClickListener: OnVideoClickListener? = null

    /** 用户点击头像回调 */
    var userAvatarClickListener: OnUserAvatarClickListener? = null

    var flowerThanksListener: OnFlowerThanksListener? = null

    var resendListener: OnMessageResendListener? = null

    /**
     * Row that currently shows the playing animation. The playback listener updates whatever
     * holder this points to when a callback arrives. It is cleared on stop, completion and error.
     */
    private var currentPlayingHolder: AudioHolder? = null

    /**
     * localid of the placeholder thinking message. It is non-null while the placeholder is in the
     * list, which keeps addAIThinkingMessage from appending a second one.
     */
    private var aiThinkingMessageId: String? = null

    /**
     * Picks the code from the first matching branch of the when below. A recalled message is
     * therefore TYPE_EMPTY whatever its content, and built-in text, image, video and audio content
     * is matched before any message-kind flag. A custom message not caught by a flag uses its
     * customContent.type directly, or TYPE_UNKNOWN when that is null.
     */
    override fun getItemViewType(position: Int, list: List<ChatMessageInfo>): Int {
        // A missing item returns TYPE_UNKNOWN without the self adjustment below.
        val messageInfo = getItem(position) ?: return TYPE_UNKNOWN

        var viewType = TYPE_UNKNOWN

        when {
            // 消息撤回
            messageInfo.origin.isRecall -> viewType = TYPE_EMPTY
            // 文本消息
            messageInfo.origin.content.contentType == AIMMsgContentType.CONTENT_TYPE_TEXT -> viewType = TYPE_TEXT
            // 图片消息
            messageInfo.origin.content.contentType == AIMMsgContentType.CONTENT_TYPE_IMAGE -> viewType = TYPE_IMAGE
            // 视频消息
            messageInfo.origin.content.contentType == AIMMsgContentType.CONTENT_TYPE_VIDEO -> viewType = TYPE_VIDEO
            // 音频消息
            messageInfo.origin.content.contentType == AIMMsgContentType.CONTENT_TYPE_AUDIO -> viewType = TYPE_AUDIO
            // 服务端tip消息
            messageInfo.isServerTipMessage -> viewType = TYPE_SERVER_TIP
            // 订单消息
            messageInfo.isOrderMessage -> viewType = TYPE_ORDER_MSG
            // 送花消息
            messageInfo.isFlowerMessage -> viewType = TYPE_FLOWER_TIP
            // 分享帖子消息
            messageInfo.isSharePostMessage -> viewType = TYPE_SHARE_POST
            // 分享链接消息
            messageInfo.isShareLinkMessage -> viewType = TYPE_SHARE_LINK
            // 名片消息
            messageInfo.isShareCardMessage -> viewType = TYPE_SHARE_CARD
            // AI消息
            messageInfo.isAIThinkingMessage -> viewType = TYPE_AI_THINKING
            // 自定义消息
            messageInfo.origin.content.contentType == AIMMsgContentType.CONTENT_TYPE_CUSTOM -> {
                // Custom codes pass through unchanged. For example, a label message arrives here
                // as TYPE_LABEL and, if the user sent it, leaves as TYPE_LABEL + 1.
                viewType = messageInfo.origin.content.customContent?.type ?: TYPE_UNKNOWN
            }
        }

        // Applied to every code, custom ones included. So onCreateViewHolder has to list both code
        // and code + 1 for any kind that may be sent by either side.
        if (messageInfo.isSelf) {
            viewType++
        }

        return viewType
    }

    /**
     * Maps each code to a layout and holder class. The self variant usually differs only in its
     * layout; for image, video, audio and flower rows it also passes a self flag to the holder.
     * Any code without a case here, such as an unlisted custom type, falls to the incoming unknown
     * layout.
     */
    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): BaseChatViewHolder {
        return when (viewType) {
            // 未知类型
            TYPE_UNKNOWN -> {
                UnknownViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_unkown, parent, false)
                )
            }

            // 未知类型
            TYPE_UNKNOWN + 1 -> {
                UnknownViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_unkown_self, parent, false)
                )
            }

            // 标签消息
            TYPE_LABEL, TYPE_LABEL + 1 -> {
                LabelHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_label, parent, false)
                )
            }

            // 已撤回消息
            TYPE_EMPTY, TYPE_EMPTY + 1 -> {
                // Recalled rows reuse the label layout, and RecallViewHolder writes only the
                // recall sentence into it.
                RecallViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_label, parent, false)
                )
            }

            // 文本消息
            TYPE_TEXT -> {
                // Incoming text uses AIAskTextViewHolder, which adds the related-questions panel
                // on top of TextViewHolder. Sent text gets the plain TextViewHolder.
                AIAskTextViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_text, parent, false)
                )
            }

            // 文本消息
            TYPE_TEXT + 1 -> {
                TextViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_text_self, parent, false)
                )
            }

            // 图片消息
            TYPE_IMAGE -> {
                ImageViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_image, parent, false)
                )
            }

            // 图片消息
            TYPE_IMAGE + 1 -> {
                // The true flag lets the holder prefer the sender's local file over the remote
                // thumbnail.
                ImageViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_image_self, parent, false),
                    true
                )
            }

            // 视频消息
            TYPE_VIDEO -> {
                VideoHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_video, parent, false)
                )
            }

            // 视频消息
            TYPE_VIDEO + 1 -> {
                VideoHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_video_self, parent, false),
                    true
                )
            }

            TYPE_AUDIO -> {
                AudioHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_audio, parent, false)
                )
            }

            TYPE_AUDIO + 1 -> {
                AudioHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_audio_self, parent, false),
                    isSelfMessage = true
                )
            }

            // 服务端消息
            TYPE_SERVER_TIP -> {
                ServerTipHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_server_tip, parent, false)
                )
            }

            // 订单消息
            TYPE_ORDER_MSG -> {
                OrderViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_order_msg, parent, false)
                )
            }

            // 订单消息
            TYPE_ORDER_MSG + 1 -> {
                OrderViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_order_msg_self, parent, false)
                )
            }

            // 送花消息
            TYPE_FLOWER_TIP -> {
                FlowerHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_flower_tip, parent, false),
                    false
                )
            }

            // 送花消息
            TYPE_FLOWER_TIP + 1 -> {
                FlowerHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_flower_tip_self, parent, false),
                    true
                )
            }

            // 分享帖子消息
            TYPE_SHARE_POST -> {
                SharePostHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_share_post, parent, false)
                )
            }

            // 分享帖子消息
            TYPE_SHARE_POST + 1 -> {
                SharePostHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_share_post_self, parent, false),
                )
            }

            // 分享链接消息
            TYPE_SHARE_LINK -> {
                ShareLinkHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_share_link, parent, false)
                )
            }

            // 分享链接消息
            TYPE_SHARE_LINK + 1 -> {
                ShareLinkHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_share_link_self, parent, false),
                )
            }

            // 名片消息
            TYPE_SHARE_CARD -> {
                ShareCardHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_share_card, parent, false)
                )
            }

            // 名片消息
            TYPE_SHARE_CARD + 1 -> {
                ShareCardHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_share_card_self, parent, false)
                )
            }

            // AI消息
            TYPE_AI_THINKING -> {
                AIThinkingHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_ai_think, parent, false)
                )
            }

            else -> {
                UnknownViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_unkown, parent, false)
                )
            }
        }
    }

    /**
     * Reads the row from getItem(position) rather than the item argument, and returns early when
     * there is none. All per-row work happens in the holder's refresh, which also receives the
     * position for click callbacks.
     */
    override fun onBindViewHolder(holder: BaseChatViewHolder, position: Int, item: ChatMessageInfo?) {
        val messageInfo = getItem(position) ?: return

        holder.refresh(messageInfo, position)
    }

    /**
     * Tapping the row that is already playing stops it. Tapping any other row stops current
     * playback, resets the old row to idle, records the new holder and then plays the new path.
     * The order matters: stopAudioPlayback clears currentPlayingHolder, so the new holder must be
     * assigned after that call.
     */
    fun onAudioClick(path: String, holder: AudioHolder) {
        if (currentPlayingHolder == holder && MediaPlayer.getInstance().isPlaying()) {
            stopAudioPlayback()
        } else {
            stopAudioPlayback()
            currentPlayingHolder = holder
            getAudioMediaPlayer().playAudio(path)
        }
    }

    /**
     * Returns the shared singleton after installing a new listener that drives
     * currentPlayingHolder's UI, replacing any earlier listener on each call. Completion and error
     * also forget the holder, so that row is no longer treated as the active one.
     */
    fun getAudioMediaPlayer(): MediaPlayer {
        val player = MediaPlayer.getInstance()
        player.setPlaybackListener(object : MediaPlayer.PlaybackListener {
            override fun onPlaybackStart() {
                currentPlayingHolder?.showPlayingState()
            }

            override fun onPlaybackPause() {
                currentPlayingHolder?.showIdleState()
            }

            override fun onPlaybackResume() {
                currentPlayingHolder?.showPlayingState()
            }

            override fun onPlaybackComplete() {
                currentPlayingHolder?.showIdleState()
                currentPlayingHolder = null
            }

            override fun onPlaybackError(error: String) {
                currentPlayingHolder?.showIdleState()
                currentPlayingHolder = null
            }
        })

        return player
    }

    /**
     * Stops the player first, then resets the active row and forgets it. The holder calls are
     * null-guarded, so the UI part has no effect when no row is active.
     */
    fun stopAudioPlayback() {
        MediaPlayer.getInstance().stop()
        currentPlayingHolder?.showIdleState()
        currentPlayingHolder = null
    }

    /**
     * Meant for when the screen goes away. Besides stopping playback, it clears the listener that
     * getAudioMediaPlayer installed on the singleton.
     */
    fun releaseAudioPlayer() {
        stopAudioPlayback()
        MediaPlayer.getInstance().setPlaybackListener(null)
    }

    /**
     * Common row binding. Each optional part (content, failure icon and reason, sending spinner,
     * read caption, name, name tag) is looked up lazily. If the view is already in the layout it
     * is used; otherwise its ViewStub is inflated and the view is looked up again, so a layout may
     * declare either form. Lazy delegates resolve once per holder, so each stub is inflated at
     * most once however often the holder is rebound.
     */
    open inner class BaseChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val chatTimeTv: TextView by lazy { itemView.findViewById(R.id.tv_chat_time) }

        val avatarIv: ImageView by lazy { itemView.findViewById(R.id.iv_avatar) }

        val clRoot: ConstraintLayout by lazy { itemView.findViewById(R.id.cl_root) }

        val clContent: View? by lazy {
            itemView.findViewById<View>(R.id.cl_content)
                ?: itemView.findViewById<ViewStub>(R.id.vs_content).run {
                    inflate()
                    itemView.findViewById<View>(R.id.cl_content)
                }
        }

        val sendFailIv: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.iv_send_fail) ?: itemView.findViewById<ViewStub>(R.id.vs_fail)
                .run {
                    inflate()
                    itemView.findViewById<ImageView>(R.id.iv_send_fail)
                }
        }

        val sendFailTv: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_fail_reason) ?: itemView.findViewById<ViewStub>(R.id.vs_fail_reason)
                .run {
                    inflate()
                    itemView.findViewById<TextView>(R.id.tv_fail_reason)
                }
        }

        val sendPb: ProgressBar by lazy {
            itemView.findViewById<ProgressBar>(R.id.pb_sending) ?: itemView.findViewById<ViewStub>(R.id.vs_sending)
                .run {
                    inflate()
                    itemView.findViewById<ProgressBar>(R.id.pb_sending)
                }
        }

        val tvRead: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_unread) ?: itemView.findViewById<ViewStub>(R.id.vs_unread).run {
                inflate()
                itemView.findViewById<TextView>(R.id.tv_unread)
            }
        }

        /**
         * The one lookup that tolerates a missing stub. If a layout has neither the name view nor
         * its stub this stays null, which is why callers use ?. on tvName.
         */
        val tvName: TextView? by lazy {
            itemView.findViewById<TextView>(R.id.tv_name) ?: itemView.findViewById<ViewStub>(R.id.vs_name)?.run {
                inflate()
                itemView.findViewById<TextView>(R.id.tv_name)
            }
        }

        val ivNameTag: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.iv_name_tag) ?: itemView.findViewById<ViewStub>(R.id.vs_name_tag).run {
                inflate()
                itemView.findViewById<ImageView>(R.id.iv_name_tag)
            }
        }

        /**
         * Label image created in code and added to clRoot, constrained to the end of tv_name. One
         * instance per holder is reused across binds.
         */
        private val ivTag: ImageView = ImageView(context)

        /**
         * Subclasses call this first. It ends by marking incoming unread messages as read. Its
         * early returns there exit only this method, after every view update, so a subclass's own
         * binding after super.refresh still runs.
         */
        open fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            // let runs even when the sender value is null, so a missing sender lands in the else
            // branch. That branch hides the name and uses ChatMessageInfo.avatar or the default
            // avatar.
            itemInfo.origin.extension?.get(KEY_SENDER).let { sender ->
                if (showSenderName && sender != null && sender.isNotBlank()) {
                    try {
                        // Expected sender JSON has nickname, avatar and labels. labels is an array
                        // whose first entry is itself a JSON string with w, h and url; only that
                        // first label is shown.
                        val jsonObject = JSONObject(sender)
                        val nickname = jsonObject.optString(KEY_NICKNAME)
                        // An empty avatar string falls back to UserCenter.defaultAvatar.
                        val avatar = jsonObject.optString(KEY_AVATAR).takeIf { it.isNotEmpty() } ?: UserCenter.defaultAvatar
                        val jsonArray = jsonObject.optJSONArray(KEY_LABELS) ?: org.json.JSONArray()
                        if (jsonArray.length() > 0) {
                            jsonArray.getString(0)?.let {
                                val labelInfo = JSON.parseObject(it, LabelInfo::class.java)
                                // Width and height arrive as strings and are used as pixel sizes.
                                // For example, w "30" and h "16" give a 30x16 tag, while a missing
                                // or non-numeric value gives 0.
                                val w = labelInfo.w?.toIntOrNull() ?: 0
                                val h = labelInfo.h?.toIntOrNull() ?: 0
                                val params = ConstraintLayout.LayoutParams(w, h)
                                params.leftMargin = Resource.getDimens(UiR.dimen.dp_2).toInt()
                                params.startToEnd = R.id.tv_name
                                params.bottomToBottom = R.id.tv_name
                                params.topToTop = R.id.tv_name
                                ivTag.layoutParams = params
                                // 复用时标签已添加过，避免重复添加
                                if (ivTag.parent == null) {
                                    clRoot?.addView(ivTag)
                                }
                                if (!labelInfo.url.isNullOrBlank()) {
                                    ivTag.load(labelInfo.url)
                                }
                            }
                        } else {
                            // With no labels, the tag is taken out so that a reused row does not
                            // keep an earlier sender's label.
                            clRoot?.removeView(ivTag)
                        }
                        tvName?.text = nickname
                        tvName?.visible()
                        avatarIv.load(avatar, UiR.drawable.avatar_placeholder)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    tvName?.gone()
                    avatarIv.load(itemInfo.avatar?.takeIf { it.isNotEmpty() }
                        ?: UserCenter.defaultAvatar, UiR.drawable.avatar_placeholder)
                }
                // Set on every bind, so the callback carries the current item and position of a
                // reused holder.
                avatarIv.setOnClickListener {
                    userAvatarClickListener?.onAvatarClick(itemInfo, position)
                }
            }

            if (!itemInfo.timeStr.isNullOrEmpty()) {
                chatTimeTv.visible()
                chatTimeTv.text = itemInfo.timeStr
            } else {
                chatTimeTv.gone()
            }

            // A failed send shows the retry icon, and tapping it hands the message and position to
            // resendListener.
            if (itemInfo.origin.status == AIMMsgSendStatus.SEND_STATUS_SEND_FAIL) {
                sendFailIv?.visible()
                sendFailIv?.setOnClickListener {
                    resendListener?.onResend(itemInfo, position)
                }
            } else {
                sendFailIv?.gone()
            }

            if (itemInfo.origin.status == AIMMsgSendStatus.SEND_STATUS_SENDING) {
                sendPb?.visible()
            } else {
                sendPb?.gone()
            }

            val errorMessageInfo = itemInfo.errorMessage
            // Shows or hides the failure reason; the check just below reads the resulting
            // visibility.
            sendFailTv?.updateFailReasonText(errorMessageInfo)

            // The caption appears only when the flag is on, the message is the user's and no
            // failure reason is displayed. An unreadCount of 0 reads as already read, and any
            // other count as not read.
            if (!showNotRead || !itemInfo.isSelf || sendFailTv?.visibility != View.GONE) {
                tvRead?.gone()
            } else {
                tvRead?.visible()
                tvRead?.text = if (itemInfo.origin.unreadCount == 0) {
                    context.getString(R.string.already_read)
                } else {
                    context.getString(R.string.not_read)
                }
            }
            // 消息已读
            if (!itemInfo.isSelf && !itemInfo.origin.isRead) {
                // Runs on every bind of an incoming message whose isRead is false. If the service,
                // conversation id or message id is missing, the call is skipped.
                val messageService = DingPaaS.getMessageService() ?: return
                val conversationId = itemInfo.origin.cid ?: return
                val messageId = itemInfo.origin.mid ?: return
                // Sends a one-element list. Placeholders from createFakeAIThinkingMessage are
                // marked read, so they never reach this call.
                messageService.updateMessageToRead(conversationId, arrayListOf(messageId))
            }
        }

        /**
         * 更新失败原因文本
         *
         * @param errorInfo 错误信息
         *
         */
        fun TextView.updateFailReasonText(errorInfo: ErrorMessageInfo?) {
            // 未设置错误信息或错误信息为空
            if (errorInfo == null || errorInfo.text.isNullOrEmpty()) {
                // 隐藏
                gone()
                return
            }

            // 显示
            visible()

            // 未设置高亮信息，直接显示
            if (errorInfo.key.isNullOrEmpty() || errorInfo.color.isNullOrEmpty()) {
                text = errorInfo.text
                return
            }

            // When key and color are both set, the key substring inside the text is drawn in that
            // color. The click action passed here is empty.
            setHighlightClick(
                errorInfo.text,
                errorInfo.key,
                errorInfo.color,
                false
            ) {}
        }
    }

    /**
     * 文本消息
     */
    open inner class TextViewHolder(view: View) : BaseChatViewHolder(view) {

        private val contentTv: TextView by lazy { itemView.findViewById(R.id.tv_content) }

        // 添加表情专用的 ImageView
        val ivExpression: ImageView by lazy {
            itemView.findViewById(R.id.iv_expression)
        }

        /**
         * A message that is exactly one expression is drawn as an image in ivExpression. Any other
         * text goes through setExpressionText. Both branches set the visibility of both views,
         * because the same holder may later be bound to the other case.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)

            // 检查是否是单个表情
            if (ExpressionManager.isSingleExpression(itemInfo.text)) {
                // 隐藏文本显示图片
                contentTv.gone()
                ivExpression.visible()

                ExpressionManager.replaceSingleExpression(
                    contentTv,
                    ivExpression,
                    itemInfo.text
                )
            } else {
                // 普通文字消息，显示文本，隐藏表情图片
                contentTv.visible()
                ivExpression.gone()

                // 处理普通表情文本
                contentTv.setExpressionText(itemInfo.text)
            }
        }
    }

    /**
     * 音频消息
     */
    inner class AudioHolder(view: View, val isSelfMessage: Boolean = false) :
        BaseChatViewHolder(view) {

        val tvDuration: TextView by lazy { itemView.findViewById(R.id.tv_audio_duration) }

        val audioContainer: View by lazy { itemView.findViewById(R.id.audio_container) ?: itemView }

        val pagAudioPlay: FixedPAGView by lazy { itemView.findViewById(R.id.pag_audio_play) }

        val ivAudioWave: ImageView by lazy { itemView.findViewById(R.id.iv_audio_wave) }

        /**
         * Path used by the click handler. It is chosen again on each bind, so a reused holder
         * plays its current message.
         */
        internal var currentAudioPath: String? = null

        /**
         * Binds the base parts, shows the duration and sets the width, picks the path, stops the
         * animation, then installs the click. Stopping the animation here keeps a reused row from
         * carrying over a running animation from its previous message.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)

            val audioContent = itemInfo.origin.content.audioContent
            val duration = audioContent.duration

            // The duration is shown as given with an s suffix; for example, 7 becomes "7s".
            tvDuration.text = "${duration}s"

            setAudioContainerWidth(duration = duration)

            // The sender's own message plays localPath when it is non-empty; every other case
            // plays url.
            currentAudioPath = if (isSelfMessage && !audioContent.localPath.isNullOrEmpty()) {
                audioContent.localPath
            } else {
                audioContent.url
            }

            pagAudioPlay.setPath(if (isSelfMessage) PAG_AUDIO_SELF_PLAY else PAG_AUDIO_OTHER_PLAY)
            pagAudioPlay.setRepeatCount(0)
            pagAudioPlay.stop()

            audioContainer.setOnThrottleClickListener {
                // A null path makes the tap do nothing.
                currentAudioPath?.let { path -> onAudioClick(path, this) }
            }
        }

        /**
         * Width grows with duration in three steps: 0–10 uses dp_100, 11–30 uses dp_125, and
         * anything else, longer or negative, uses dp_150. For example, 25 gives dp_125. The width
         * is written only when the container already has layout params.
         */
        fun setAudioContainerWidth(duration: Long) {
            val width = when (duration) {
                in 0L..10L -> Resource.getDimens(UiR.dimen.dp_100)
                in 11L..30L -> Resource.getDimens(UiR.dimen.dp_125)
                else -> Resource.getDimens(UiR.dimen.dp_150)
            }

            val layoutParams = audioContainer.layoutParams
            layoutParams?.let { params ->
                params.width = width.toInt()
                audioContainer.layoutParams = params
            }
        }

        /**
         * Called from the adapter's playback listener. The static wave is shown, and the animation
         * is stopped with stopAndReset and hidden; showPlayingState does the reverse swap.
         */
        fun showIdleState() {
            ivAudioWave.visible()
            pagAudioPlay.stopAndReset()
            pagAudioPlay.gone()
        }

        fun showPlayingState() {
            ivAudioWave.gone()
            pagAudioPlay.visible()
            pagAudioPlay.safePlay()
        }
    }

    /**
     * 文本消息
     */
    inner class AIAskTextViewHolder(view: View) : TextViewHolder(view) {

        val rlQuestions: RelativeLayout by lazy { itemView.findViewById(R.id.rl_questions) }

        val tvQuestion1: TextView by lazy { itemView.findViewById(R.id.tv_question_1) }

        val tvQuestion2: TextView by lazy { itemView.findViewById(R.id.tv_question_2) }

        val tvQuestion3: TextView by lazy { itemView.findViewById(R.id.tv_question_3) }

        /**
         * Adds up to three suggested questions from the relatedQuestions extension, which is a
         * JSON array. Entries beyond the third are ignored. For example, ["a","b"] fills two rows
         * and hides the third.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)

            try {
                val drawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.bg_questions)
                rlQuestions.background = WrapContentDrawable(drawable)

                val questionsJson = itemInfo.origin.extension?.get(KEY_RELATED_QUESTIONS)
                // fastjson returns null for a null text, so a missing key becomes an empty array
                // and hides the panel.
                val questions = JSON.parseArray(questionsJson) ?: JSONArray()

                if (questions.isEmpty()) {
                    rlQuestions.gone()
                }else if (questions.size == 1) {
                    rlQuestions.visible()
                    tvQuestion1.visible()
                    tvQuestion1.text = questions.getString(0)
                    tvQuestion2.gone()
                    tvQuestion3.gone()
                } else if (questions.size == 2) {
                    rlQuestions.visible()
                    tvQuestion1.visible()
                    tvQuestion1.text = questions.getString(0)
                    tvQuestion2.visible()
                    tvQuestion2.text = questions.getString(1)
                    tvQuestion3.gone()
                } else {
                    rlQuestions.visible()
                    tvQuestion1.visible()
                    tvQuestion1.text = questions.getString(0)
                    tvQuestion2.visible()
                    tvQuestion2.text = questions.getString(1)
                    tvQuestion3.visible()
                    tvQuestion3.text = questions.getString(2)
                }
            } catch (e: Exception) {
                // Malformed JSON hides the whole panel instead of showing part of it.
                Logger.e(TAG, "TextViewHolder parse relatedQuestions ${e.message}")
                rlQuestions.gone()
            }
        }
    }

    /**
     * 图片消息
     */
    inner class ImageViewHolder(view: View, val isSelfMessage: Boolean = false) :
        BaseChatViewHolder(view) {

        val contentIv: ImageView by lazy { itemView.findViewById(R.id.iv_content) }

        /**
         * Sizes the bubble from the reported media width and height before loading, so the row has
         * its final size while the picture is still arriving.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)
            val imageContent = itemInfo.origin.content.imageContent
            val imageWidth = imageContent.width
            val imageHeight = imageContent.height

            val layoutWidth: Float
            val layoutHeight: Float
            val transformation: BitmapTransformation

            // There are three cases. Landscape (width greater than height, height above 0) is
            // maxImageSide wide, with the height following the ratio; below HORIZONTAL_RATIO the
            // height becomes alienImageHeight and the image is cropped. Portrait mirrors this with
            // VERTICAL_RATIO and alienImageWidth. Anything else, square or with a zero side,
            // becomes a square whose side is the image height clamped between minSquareImageSide
            // and maxImageSide.
            when {
                imageWidth > imageHeight && imageHeight > 0 -> {
                    val ratio = imageHeight / imageWidth.toFloat()
                    if (ratio < HORIZONTAL_RATIO) {
                        layoutWidth = maxImageSide
                        layoutHeight = alienImageHeight
                        transformation = CenterCrop()
                    } else {
                        layoutWidth = maxImageSide
                        // Example: 1000x500 gives ratio 0.5, so the bubble is maxImageSide wide
                        // and half as tall.
                        layoutHeight = layoutWidth * ratio
                        transformation = FitCenter()
                    }
                }

                imageWidth < imageHeight && imageWidth > 0 -> {
                    val ratio = imageWidth / imageHeight.toFloat()
                    if (ratio < VERTICAL_RATIO) {
                        layoutWidth = alienImageWidth
                        layoutHeight = maxImageSide
                        transformation = CenterCrop()
                    } else {
                        layoutHeight = maxImageSide
                        // Example: 600x1000 gives ratio 0.6, so the width is 0.6 of maxImageSide.
                        layoutWidth = layoutHeight * ratio
                        transformation = FitCenter()
                    }
                }

                else -> {
                    // A 0x0 image ends at minSquareImageSide. A square whose height exceeds
                    // maxImageSide is capped at maxImageSide.
                    var side = minOf(maxImageSide, imageHeight.toFloat())
                    side = minOf(maxImageSide, side)
                    side = maxOf(minSquareImageSide, side)
                    layoutWidth = side
                    layoutHeight = side
                    transformation = FitCenter()
                }
            }

            // Writes the computed size into the existing params and assigns them back;
            // requestLayout then applies the new size on a recycled view.
            contentIv.layoutParams.apply {
                width = layoutWidth.toInt()
                height = layoutHeight.toInt()
                contentIv.layoutParams = this
            }
            contentIv.requestLayout()

            // The sender's copy with a local file loads that file and opens the same local path on
            // tap. The return skips the remote thumbnail.
            if (isSelfMessage && !itemInfo.imageLocal.isNullOrEmpty()) {
                contentIv.load(itemInfo.imageLocal, transformation = transformation)
                contentIv.setOnClickListener {
                    imageClickListener?.onImageClick(itemInfo.imageLocal)
                }
                return
            }

            // Otherwise the thumbnail is loaded and its URL string is passed to the click
            // listener. With no thumbnail, neither a load nor a click listener is set on this
            // bind.
            itemInfo.imageThumb?.let { glideUrl ->
                contentIv.load(glideUrl, transformation = transformation)
                contentIv.setOnClickListener {
                    imageClickListener?.onImageClick(glideUrl.toStringUrl())
                }
            }
        }
    }

    /**
     * 视频消息
     */
    inner class VideoHolder(view: View, val isSelfMessage: Boolean = false) :
        BaseChatViewHolder(view) {

        private val contentIv: ImageView by lazy { itemView.findViewById(R.id.iv_content) }

        /**
         * Applies the same sizing rules as ImageViewHolder to the video's dimensions and darkens
         * the frame with a color filter. It then picks the cover and the playback source
         * independently of each other.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)

            val videoContent = itemInfo.origin.content.videoContent
            val videoWidth = videoContent.width
            val videoHeight = videoContent.height

            val layoutWidth: Float
            val layoutHeight: Float
            val transformation: BitmapTransformation

            when {
                videoWidth > videoHeight && videoHeight > 0 -> {
                    val ratio = videoHeight / videoWidth.toFloat()
                    if (ratio < HORIZONTAL_RATIO) {
                        layoutWidth = maxImageSide
                        layoutHeight = alienImageHeight
                        transformation = CenterCrop()
                    } else {
                        layoutWidth = maxImageSide
                        layoutHeight = layoutWidth * ratio
                        transformation = FitCenter()
                    }
                }

                videoWidth < videoHeight && videoWidth > 0 -> {
                    val ratio = videoWidth / videoHeight.toFloat()
                    if (ratio < VERTICAL_RATIO) {
                        layoutWidth = alienImageWidth
                        layoutHeight = maxImageSide
                        transformation = CenterCrop()
                    } else {
                        layoutHeight = maxImageSide
                        layoutWidth = layoutHeight * ratio
                        transformation = FitCenter()
                    }
                }

                else -> {
                    var side = minOf(maxImageSide, videoHeight.toFloat())
                    side = minOf(maxImageSide, side)
                    side = maxOf(minSquareImageSide, side)
                    layoutWidth = side
                    layoutHeight = side
                    transformation = FitCenter()
                }
            }

            contentIv.layoutParams.apply {
                width = layoutWidth.toInt()
                height = layoutHeight.toInt()
                contentIv.layoutParams = this
            }
            contentIv.requestLayout()

            contentIv.setColorFilter(Color.parseColor("#80000000"), PorterDuff.Mode.SRC_ATOP)
            // The cover id may carry an inline image. Its data-URI header is removed so that only
            // the Base64 body reaches the decoder.
            val coverMediaId =
                itemInfo.origin.content?.videoContent?.coverMediaId?.substringAfter(BASE64_HEADER)
            // Cover priority: the sender's local preview image, then the decoded inline cover,
            // then the remote thumbnail. If the inline cover fails to decode, the image is not
            // replaced.
            itemInfo.apply {
                if (isSelfMessage && !imageLocal.isNullOrEmpty()) {
                    contentIv.load(imageLocal, transformation = transformation)
                } else if (!coverMediaId.isNullOrEmpty()) {
                    val bitmap = Base64Utils.decodeBase64ToBitmap(coverMediaId)
                    if (bitmap != null) {
                        contentIv.setImageBitmap(bitmap)
                    }
                } else {
                    imageThumb?.let {
                        contentIv.load(
                            it,
                            transformation = transformation,
                            listener = object : RequestListener<Drawable> {

                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }
                            }
                        )
                    }
                }
            }

            // Playback source: the local file is used only for the sender's own message, and only
            // when the path is non-empty and the file exists and is readable. Otherwise the remote
            // url is used if present. Exceptions while checking the file are logged and count as
            // unreadable.
            val localPath = itemInfo.origin.content?.videoContent?.localPath
            val localCanRead = try {
                val localFile = File(localPath ?: "")
                localFile.exists() && localFile.canRead()
            } catch (e: Exception) {
                Logger.e(TAG, "localCanRead: ${e.message}")
                false
            }
            if (isSelfMessage && !localPath.isNullOrEmpty() && localCanRead) {
                contentIv.setOnClickListener {
                    videoClickListener?.onVideoClick(itemInfo.origin.content.videoContent.localPath)
                }
            } else if (itemInfo.origin.content?.videoContent?.url != null) {
                val url = itemInfo.origin.content?.videoContent?.url!!
                contentIv.setOnClickListener { videoClickListener?.onVideoClick(url) }
            }
        }
    }

    /**
     * 已撤回消息
     */
    inner class RecallViewHolder(view: View) : BaseChatViewHolder(view) {

        private val contentTv: TextView by lazy { itemView.findViewById(R.id.tv_content) }

        /**
         * Does not call super.refresh, so avatar, time and status views are not bound for recalled
         * rows; only the sentence is set.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            contentTv.text = if (itemInfo.isSelf) {
                context.getString(R.string.you_recall_message)
            } else {
                val sender = itemInfo.origin.extension?.get(KEY_SENDER)
                // A recall by someone else names the sender with the nickname from the sender
                // JSON. Missing or malformed JSON leaves the name empty.
                val name = if (sender != null) {
                    try {
                        JSONObject(sender).getString(KEY_NICKNAME)
                    } catch (_: Exception) {
                        ""
                    }
                } else {
                    ""
                }

                context.getString(R.string.one_recall_message, name ?: "")
            }
        }
    }

    /**
     * 标签消息
     */
    inner class LabelHolder(view: View) : BaseChatViewHolder(view) {

        val contentTv: TextView by lazy { itemView.findViewById(R.id.tv_content) }

        /**
         * Shows only the item text; as with recalls, the base binding is not run.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            contentTv.text = itemInfo.text
        }
    }

    /**
     * 服务端Tip
     */
    inner class ServerTipHolder(view: View) : BaseChatViewHolder(view) {

        private val contentTv: TextView by lazy { itemView.findViewById(R.id.tv_tip) }

        /**
         * Parses the UTF-8 payload as a ChatServerTip only when the custom type is the server-tip
         * type. A parse error or any other type leaves tipMsg null, and then nothing is bound.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            val tipMsg = try {
                val customContent = itemInfo.origin.content?.customContent
                if (customContent?.type == CustomType.TYPE_CUSTOM_SERVER_TIP) {
                    JSON.parseObject(
                        customContent.binaryData?.toString(Charsets.UTF_8) ?: "",
                        ChatServerTip::class.java
                    )
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }

            tipMsg?.let {
                // A null msg becomes an empty text.
                val spannableString = SpannableString(tipMsg.msg ?: "")
                // Each action's text is searched for in the message, and its first occurrence gets
                // a ClickableSpan. Actions whose text does not appear get no span.
                tipMsg.actions?.forEach { action ->
                    val spanStr = action.text ?: ""
                    val startIndex = spannableString.indexOf(spanStr)
                    if (startIndex != -1) {
                        spannableString.setSpan(
                            object : ClickableSpan() {
                                override fun onClick(widget: View) {}
                            },
                            startIndex, startIndex + spanStr.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                // A TextView needs LinkMovementMethod for its ClickableSpans to receive touches.
                contentTv.movementMethod = LinkMovementMethod.getInstance()
                contentTv.text = spannableString

                val human = context.getString(R.string.human_service)
                // Tips that begin with the human-service string are drawn as a padded pill with a
                // background. Other tips reset the padding and background, which matters because
                // holders are reused.
                if (spannableString.startsWith(human)) {
                    contentTv.setPadding(
                        Resource.getDimens(UiR.dimen.dp_12).toInt(),
                        Resource.getDimens(UiR.dimen.dp_5).toInt(),
                        Resource.getDimens(UiR.dimen.dp_12).toInt(),
                        Resource.getDimens(UiR.dimen.dp_5).toInt()
                    )
                    contentTv.setBackgroundResource(R.drawable.bg_eaeaea_corner_50)
                } else {
                    contentTv.setPadding(0, 0, 0, 0)
                    contentTv.setBackgroundResource(0)
                }
            }
        }
    }

    inner class AIThinkingHolder(view: View) : BaseChatViewHolder(view) {
        val pagView: PAGView by lazy { itemView.findViewById(R.id.pag_ai_think) }

        /**
         * Replaces the name and avatar set by the base binding with the configured AI name and
         * avatar, then sets the repeat count and path before playing the thinking animation.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)

            tvName?.text = aiName
            tvName?.visible()
            if (avatarUrl.isNotEmpty()) {
                avatarIv.load(avatarUrl)
            } else {
                avatarIv.setImageResource(R.drawable.ic_deepseek)
            }

            pagView.setRepeatCount(-1)
            pagView.setPath(AI_THINKING_PAG)
            pagView.safePlay()
        }
    }

    /**
     * 订单消息
     */
    inner class OrderViewHolder(view: View) : BaseChatViewHolder(view) {

        val tvCreateTime: TextView by lazy { itemView.findViewById(R.id.tv_create_time) }

        val tvOrderStatus: TextView by lazy { itemView.findViewById(R.id.tv_order_status) }

        private val tvDeviceType: TextView by lazy { itemView.findViewById(R.id.tv_device_type) }

        private val tvWorkMode: TextView by lazy { itemView.findViewById(R.id.tv_work_mode) }

        private val tvPayAmount: TextView by lazy { itemView.findViewById(R.id.tv_pay_amount) }

        /**
         * Decodes the custom payload as UTF-8 JSON into OrderResponses and copies its fields into
         * the views. The device line joins description and resource number with a space, using
         * blanks for missing parts. Errors are logged.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)
            try {
                val customContent = itemInfo.origin.content?.customContent
                val orderInfo = customContent?.binaryData
                    ?.toString(Charsets.UTF_8)
                    ?.let { JSON.parseObject(it, OrderResponses::class.java) }

                if (orderInfo != null) {
                    tvCreateTime.text = orderInfo.isvOrderCreateTime
                    tvOrderStatus.text = OrderDetailStatus.getMsg(orderInfo.orderDetailStatus)
                    tvDeviceType.text =
                        "${orderInfo.washDeviceTypeDesc ?: ""} ${orderInfo.isvResNo ?: ""}"
                    tvWorkMode.text = orderInfo.workModeName
                    // Shown as the currency unit string followed by actualPaymentAmountYuan as
                    // given.
                    tvPayAmount.text =
                        Resource.getString(UiR.string.yuan_unit) + orderInfo.actualPaymentAmountYuan
                }
            } catch (e: Exception) {
                Logger.e(TAG, "OrderViewHolder parse order info ${e.message}")
            }
        }
    }

    /**
     * 送花消息
     */
    inner class FlowerHolder(view: View, val isSelfMessage: Boolean = false) :
        BaseChatViewHolder(view) {

        val tvCount: TextView by lazy { itemView.findViewById(R.id.tv_flower_msg_title) }

        private val tvContent: TextView by lazy { itemView.findViewById(R.id.tv_flower_msg_content) }

        val tvThanks: TextView by lazy { itemView.findViewById(R.id.tv_thanks) }

        /**
         * Two thanks sentences, read from resources when the holder is created. One is chosen at
         * random on each tap.
         */
        internal val messages = listOf(
            context.getString(R.string.thanks_message1),
            context.getString(R.string.thanks_message2)
        )

        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)
            // Reads count from the payload JSON. A missing payload, bad JSON or absent count all
            // give null, which is shown as 1.
            val count = try {
                val customContent = itemInfo.origin.content?.customContent
                val str = customContent?.binaryData?.toString(Charsets.UTF_8) ?: ""
                JSONObject(str).getInt("count")
            } catch (e: Exception) {
                null
            }

            // The sender sees the sent wording. The recipient also gets a highlighted say-thanks
            // link. For example, a payload {"count":3} puts 3 into the title format.
            if (isSelfMessage) {
                tvCount.text = context.getString(R.string.send_flower_message_title, count ?: 1)
                tvContent.text = context.getString(R.string.send_flower_message_content)
            } else {
                tvCount.text = context.getString(R.string.receive_flower_message_title, count ?: 1)
                tvContent.text = context.getString(R.string.receive_flower_message_content)
                tvThanks.setHighlightClick(
                    context.getString(R.string.receive_flower_say_thanks),
                    context.getString(R.string.say_thanks),
                    "#4E67A4",
                    false
                ) {
                    // 随机选取一条感谢语并发送
                    val message = messages.random()
                    // The sentence goes out through sendTextMsg and is also reported to
                    // flowerThanksListener; either may be unset.
                    sendTextMsg?.invoke(message)
                    flowerThanksListener?.onFlowerThanksClick(message)
                }
            }
        }
    }

    /**
     * 名片消息
     */
    inner class ShareCardHolder(view: View) : BaseChatViewHolder(view) {
        val tvCardTitle: TextView by lazy { itemView.findViewById(R.id.tv_card_title) }
        val tvCardSubtitle: TextView by lazy { itemView.findViewById(R.id.tv_card_subtitle) }
        val ivCard: ImageView by lazy { itemView.findViewById(R.id.iv_card) }

        /**
         * Parses the payload as a CardShareMessage. GIVE and REQUEST each set their own title,
         * subtitle, text colors and background, with the card name formatted into the title. Any
         * other action changes none of these.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)
            try {
                val customContent = itemInfo.origin.content?.customContent
                val customMsg = customContent?.binaryData
                    ?.toString(Charsets.UTF_8)
                    ?.let { JSON.parseObject(it, CardShareMessage::class.java) }

                if (customMsg != null) {
                    when (customMsg.action) {
                        ShareCardAction.GIVE.action -> {
                            tvCardTitle.text = context.getString(R.string.give_a_card, customMsg.name)
                            tvCardTitle.setTextColor(Color.parseColor("#204F3F"))
                            tvCardSubtitle.text = context.getString(R.string.get_now)
                            tvCardSubtitle.setTextColor(Color.parseColor("#7DA195"))
                            clContent?.setBackgroundResource(R.drawable.bg_give_card)
                        }

                        ShareCardAction.REQUEST.action -> {
                            tvCardTitle.text = context.getString(R.string.request_a_card, customMsg.name)
                            tvCardTitle.setTextColor(Color.parseColor("#20384F"))
                            tvCardSubtitle.text = context.getString(R.string.help_me)
                            tvCardSubtitle.setTextColor(Color.parseColor("#7D89A1"))
                            clContent?.setBackgroundResource(R.drawable.bg_request_card)
                        }
                    }

                    clContent?.setOnThrottleClickListener {}
                    // The icon loads with ic_collect_card as its placeholder; when there is no
                    // icon, nothing is loaded.
                    customMsg.icon?.let { ivCard.load(it, R.drawable.ic_collect_card) }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "ShareCardHolder parse share card info ${e.message}")
            }
        }
    }

    /**
     * 分享链接消息
     */
    inner class ShareLinkHolder(view: View) : BaseChatViewHolder(view) {
        val tvLinkTitle: TextView by lazy { itemView.findViewById(R.id.tv_link_title) }
        val tvLinkContent: TextView by lazy { itemView.findViewById(R.id.tv_link_content) }
        val ivLinkThumb: ImageView by lazy { itemView.findViewById(R.id.iv_link_thumb) }

        /**
         * Title and content fall back to empty strings, and the thumbnail is loaded only for a
         * non-blank URL.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)

            try {
                val customContent = itemInfo.origin.content?.customContent
                val customMsg = customContent?.binaryData
                    ?.toString(Charsets.UTF_8)
                    ?.let { JSON.parseObject(it, LinkShareMessage::class.java) }

                if (customMsg != null) {
                    tvLinkTitle.text = customMsg.title ?: ""
                    tvLinkContent.text = customMsg.content ?: ""
                    customMsg.thumbImageUrl?.takeIf { it.isNotBlank() }?.let { ivLinkThumb.load(it) }
                    clContent?.setOnThrottleClickListener {}
                }
            } catch (e: Exception) {
                Logger.e(TAG, "ShareLinkHolder parse share link info ${e.message}")
            }
        }
    }

    /**
     * 分享帖子消息
     */
    inner class SharePostHolder(view: View) : BaseChatViewHolder(view) {
        val tvPostContent: TextView by lazy { itemView.findViewById(R.id.tv_post_content) }

        private val ivPostImage: ImageView by lazy { itemView.findViewById(R.id.iv_post_image) }

        val ivPostAvatar: ImageView by lazy { itemView.findViewById(R.id.iv_post_avatar) }

        private val ivPlay: ImageView by lazy { itemView.findViewById(R.id.iv_play) }

        val tvPostAvatar: TextView by lazy { itemView.findViewById(R.id.tv_post_avatar) }

        val tvToVote: TextView by lazy { itemView.findViewById(R.id.tv_to_vote) }

        /**
         * Post content is shown with expressions, and voice posts get an extra suffix string.
         * Cover height is dp_200 for video and image covers and dp_100 otherwise, and the play
         * badge appears only for video.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)
            try {
                val customContent = itemInfo.origin.content?.customContent
                val customMsg = customContent?.binaryData
                    ?.toString(Charsets.UTF_8)
                    ?.let { JSON.parseObject(it, PostShareMessage::class.java) }

                if (customMsg != null) {
                    if (customMsg.voicePost == true) {
                        tvPostContent.setExpressionText((customMsg.content ?: "") + context.getString(R.string.session_voice_text))
                    } else {
                        tvPostContent.setExpressionText(customMsg.content ?: "")
                    }
                    when (customMsg.coverType) {
                        ShareCoverType.VIDEO.type -> {
                            ivPostImage.layoutParams.apply {
                                height = Resource.getDimens(UiR.dimen.dp_200).toInt()
                                ivPostImage.layoutParams = this
                            }
                            ivPlay.visible()
                        }

                        ShareCoverType.IMAGE.type -> {
                            ivPostImage.layoutParams.apply {
                                height = Resource.getDimens(UiR.dimen.dp_200).toInt()
                                ivPostImage.layoutParams = this
                            }
                            ivPlay.gone()
                        }

                        else -> {
                            ivPostImage.layoutParams.apply {
                                height = Resource.getDimens(UiR.dimen.dp_100).toInt()
                                ivPostImage.layoutParams = this
                            }
                            ivPlay.gone()
                        }
                    }
                    customMsg.cover?.takeIf { it.isNotBlank() }?.let { ivPostImage.load(it) }
                    customMsg.avatar?.takeIf { it.isNotBlank() }?.let { ivPostAvatar.load(it) }
                    // A missing vote, or a topic id of "0", hides the vote button.
                    val topicId = customMsg.postVote?.actTopicId ?: "0"
                    if (topicId == "0") {
                        tvToVote.gone()
                    } else {
                        // 判断投票是否已开始，未开始则置灰
                        val currentTime = System.currentTimeMillis()
                        // Times are milliseconds compared with System.currentTimeMillis. For
                        // example, with begin 1000 and end 2000, a current time of 1500 enables
                        // voting, 500 shows not started and 2500 shows ended. An unparsable begin
                        // counts as 0, already started; an unparsable end counts as 0, so any
                        // started vote shows as ended.
                        val begin = customMsg.postVote?.voteBeginTime?.toLongOrNull() ?: 0L
                        if (currentTime < begin) {
                            tvToVote.text = context.getString(R.string.vote_not_start)
                            tvToVote.isEnabled = false
                        } else {
                            // 已开始，判断投票是否已结束
                            val end = customMsg.postVote?.voteEndTime?.toLongOrNull() ?: 0L
                            if (currentTime > end) {
                                // 投票已结束
                                tvToVote.text = context.getString(R.string.vote_ended)
                                tvToVote.isEnabled = false
                            } else {
                                // 投票进行中
                                tvToVote.text = context.getString(R.string.to_vote)
                                tvToVote.isEnabled = true
                            }
                        }
                        tvToVote.visible()
                    }
                    tvPostAvatar.text = customMsg.nickname ?: ""
                    clContent?.setOnThrottleClickListener {}
                    tvToVote.setOnThrottleClickListener {}
                }
            } catch (e: Exception) {
                Logger.e(TAG, "SharePostHolder parse share post info ${e.message}")
            }
        }
    }

    /**
     * 未知消息
     */
    inner class UnknownViewHolder(view: View) : BaseChatViewHolder(view) {

        val contentContainer: View by lazy { itemView.findViewById(R.id.ll_content) }

        /**
         * Keeps the base binding and makes the content area call DeviceUtils.goToAppMarket when
         * tapped, for message kinds that have no layout of their own.
         */
        override fun refresh(itemInfo: ChatMessageInfo, position: Int) {
            super.refresh(itemInfo, position)
            contentContainer.setOnClickListener { DeviceUtils.goToAppMarket() }
        }
    }

    /**
     * Receives either the local path or the thumbnail URL string, depending on which one
     * ImageViewHolder loaded.
     */
    interface OnImageClickListener {
        fun onImageClick(path: String)
    }

    /**
     * Receives the readable local file path for the sender's own video, and the remote url
     * otherwise.
     */
    interface OnVideoClickListener {
        fun onVideoClick(path: String)
    }

    /**
     * Called with the bound item and its position at the time of the tap.
     */
    interface OnUserAvatarClickListener {
        fun onAvatarClick(message: ChatMessageInfo, position: Int)
    }

    interface OnFlowerThanksListener {
        fun onFlowerThanksClick(message: String)
    }

    /**
     * Triggered from the failure icon of a message whose status is send-fail.
     */
    interface OnMessageResendListener {
        fun onResend(message: ChatMessageInfo, position: Int)
    }

    /**
     * Appends one placeholder row at the end of the list. A second call while one is present does
     * nothing.
     */
    fun addAIThinkingMessage() {
        if (aiThinkingMessageId != null) return
        val fakeMessage = createFakeAIThinkingMessage()
        // The wrapped AIMMessage carries the localid that removeAIThinkingMessage later searches
        // for.
        val chatMessageInfo = ChatMessageInfo(null, "", null, null, null, false, null, fakeMessage)
        aiThinkingMessageId = fakeMessage.localid
        add(chatMessageInfo)
    }

    /**
     * Looks for the placeholder by localid, searching from the end of items, then clears the
     * stored id and removes the row. If no id is stored, or the row is no longer in items, the
     * method returns without changing anything.
     */
    fun removeAIThinkingMessage() {
        val thinkingId = aiThinkingMessageId ?: return
        val thinkingMessage = items.findLast { it.origin.localid == thinkingId } ?: return
        aiThinkingMessageId = null
        remove(thinkingMessage)
    }

    /**
     * Builds a local-only message. Its localid embeds the current time in milliseconds. isRead is
     * true, so BaseChatViewHolder never tries to mark it read. The custom content carries only the
     * thinking type, with no payload.
     */
    fun createFakeAIThinkingMessage(): AIMMessage {
        return AIMMessage().apply {
            localid = "ai_thinking_${System.currentTimeMillis()}"
            createdAt = System.currentTimeMillis()
            isRead = true
            content = AIMMsgContent().apply {
                contentType = AIMMsgContentType.CONTENT_TYPE_CUSTOM
                customContent = AIMMsgCustomContent().apply {
                    type = CustomType.TYPE_CUSTOM_AI_THINKING
                }
            }
        }
    }
}
