/*
 * Turns messages from the messaging SDK into ChatMessageInfo rows for the chat list, and sends
 * text, flower, order, image, video, audio and post-share messages through MessageSender.
 * transform builds rows one page at a time. It carries the previous message forward so each row
 * can decide whether to show a time label, and it attaches cookie headers, avatars and parsed send
 * errors to each row. Every send method launches in viewModelScope, gets the conversation from
 * getConv, calls MessageSender, and then passes the result to onSend. onSend finds the matching
 * adapter row with isSameMessage and replaces it on the main thread. LiveData fields carry new
 * batches, the flower animation flag and customer-service info to the UI.
 */
package com.tmall.campus.messager.chat

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMMsgContentType
import com.alibaba.fastjson.JSON
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.chat.bean.ChatMessageInfo
import com.tmall.campus.messager.chat.bean.CustomType
import com.tmall.campus.messager.chat.bean.ErrorMessageInfo
import com.tmall.campus.messager.service.api.CustomerServiceApiRepository
import com.tmall.campus.messager.service.api.CustomerServiceInfo
import com.tmall.campus.messager.service.api.OrderResponses
import com.tmall.campus.route.bean.ExtUserInfo
import com.tmall.campus.route.share.PostShareMessage
import com.tmall.campus.route.share.PostVote
import com.tmall.campus.route.share.ShareCoverType
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DateUtil
import com.tmall.campus.utils.TimeUtils
import com.tmall.campus.utils.UserCookieKV
import com.tmall.campus.utils.extensions.scrollToBottom
import com.tmall.campus.utils.extensions.smoothScrollToBottom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Date

class ChatViewModel : BaseChatViewModel<ChatMessageInfo>() {

    /**
     * Read by transform when it builds rows, so changing these through updateUserExt only affects
     * rows built afterwards.
     */
    var selfUserExtInfo: ExtUserInfo? = null
    var otherUserExtInfo: ExtUserInfo? = null
    /**
     * When true, rows sent by the current user take their avatar from UserCenter's live user data
     * instead of selfUserExtInfo.
     */
    var useLocalUserAvatar = false

    /**
     * Set with value in onNewMessage, so it is written from the main thread, as LiveData.setValue
     * requires.
     */
    val newData: MutableLiveData<List<ChatMessageInfo>> = MutableLiveData()

    val customerServiceInfo = MutableLiveData<BaseResponse<CustomerServiceInfo>>()

    /**
     * Does nothing when there is no current conversation id.
     */
    internal fun updateDraft(draft: String) {
        val cid = getAppCid() ?: return
        DingPaaS.sessionConvService?.updateDraftMessage(cid, draft, null)
    }

    /**
     * previous is the message just before the first one in origin, so the first row of the batch
     * can also be compared with an earlier message for its time label.
     */
    override fun transform(
        origin: List<AIMMessage>,
        previous: AIMMessage?,
        hasMore: Boolean
    ): List<ChatMessageInfo> {
        var previousMessage = previous
        // The uid, cookie and avatar are read once per batch, so every row in one call uses the
        // same values.
        val selfUid = UserCenter.getUIDSync()!!
        val selfCookie = UserCookieKV.getCookie(selfUid)
        val selfAvatarUrl = UserCenter.userLiveData.value?.avatarUrl

        return origin.map { message ->
            // 时间
            val previousTime = previousMessage?.createdAt
            previousMessage = message
            // A non-empty custom-content title wins; an empty or missing title falls back to the
            // plain text content.
            val text = message.content.customContent?.run {
                if (title.isNullOrEmpty()) null else title
            } ?: message.content?.textContent?.text

            // Images use the thumbnail and videos the cover. The URL is wrapped with a "dd_sid"
            // cookie header so the image load carries the session. An empty URL or empty cookie
            // leaves imageThumb null.
            val imageUrl = when (message.content.contentType) {
                AIMMsgContentType.CONTENT_TYPE_IMAGE -> message.content?.imageContent?.thumbnailUrl
                AIMMsgContentType.CONTENT_TYPE_VIDEO -> message.content?.videoContent?.coverUrl
                else -> null
            }?.let {
                if (it.isNotEmpty() && selfCookie.isNotEmpty()) {
                    val builder = LazyHeaders.Builder().addHeader(
                        "Cookie",
                        "dd_sid=$selfCookie"
                    )
                    GlideUrl(it, builder.build())
                } else {
                    null
                }
            }

            val imageLocalPath = when (message.content.contentType) {
                AIMMsgContentType.CONTENT_TYPE_IMAGE -> message.content?.imageContent?.localPath
                AIMMsgContentType.CONTENT_TYPE_VIDEO -> message.content?.videoContent?.coverLocalPath
                else -> null
            }

            // Example: with no previous message and hasMore true, the label is hidden. With no
            // previous message and hasMore false (the oldest message), the label is shown. With a
            // previous message, the label is shown only when TimeUtils.isThan5Minutes returns true
            // for the two createdAt values.
            val time = if ((hasMore || previousTime != null) &&
                (previousTime == null || !TimeUtils.isThan5Minutes(previousTime, message.createdAt))
            ) {
                null
            } else {
                DateUtil.getTimeFormatText(Date(message.createdAt))
            }
            // The sender uid must equal selfUid; another uid that merely contains it is not self.
            val isSelf = message.sender.uid == selfUid
            // An empty, missing or unparsable "errorMessage" local extension gives null, so that
            // row shows no send error.
            val errorMessage = message.localExtension?.get("errorMessage")?.takeIf {
                it.isNotEmpty()
            }?.let {
                try {
                    JSON.parseObject(it, ErrorMessageInfo::class.java)
                } catch (e: Exception) {
                    // ignore parse failure
                    null
                }
            }
            // Others get otherUserExtInfo's avatar; self gets the live avatar or
            // selfUserExtInfo's. A null or empty result falls back to UserCenter.defaultAvatar.
            return@map ChatMessageInfo(
                avatar = (
                    if (!isSelf) {
                        otherUserExtInfo?.avatar
                    } else if (useLocalUserAvatar) {
                        selfAvatarUrl
                    } else {
                        selfUserExtInfo?.avatar
                    }
                )?.takeIf {
                    it.isNotEmpty()
                } ?: UserCenter.defaultAvatar,
                text = text,
                imageThumb = imageUrl,
                imageLocal = imageLocalPath,
                timeStr = time,
                isSelf = isSelf,
                errorMessage = errorMessage,
                origin = message
            )
        }
    }

    override fun onNewMessage(list: List<ChatMessageInfo>) {
        newData.value = list
    }

    /**
     * Only the first message that is not self, is unread and is a flower message triggers the
     * animation. That one message is then marked read.
     */
    override fun onFirstPageOrNew(list: List<ChatMessageInfo>) {

        // 收花动画
        viewModelScope.launch {
            val unReadMessage =
                list.firstOrNull {
                    !(it.isSelf || it.origin.isRead) && it.isFlowerMessage
                }
            if (unReadMessage != null) {
                // Posted before the SDK checks, so the animation still shows if the service, cid
                // or mid is missing and the read update is skipped.
                showFlowerAnim.postValue(true)
                val messageService = DingPaaS.messageService ?: return@launch
                val cid = unReadMessage.origin.cid ?: return@launch
                val mid = unReadMessage.origin.mid ?: return@launch
                messageService.updateMessageToRead(cid, arrayListOf(mid))
            }
        }

        // ai思考
        val lastMessage = list.lastOrNull()
        (adapter as? ChatAdapter)?.apply {
            if (lastMessage != null && lastMessage.needAiThink()) {
                addAIThinkingMessage()
            } else {
                removeAIThinkingMessage()
            }
        }
    }

    /**
     * Updates the row's error and origin in place, like onSend, but without scrolling or touching
     * the AI-thinking placeholder.
     */
    fun resendMessage(message: ChatMessageInfo, fragmentManager: FragmentManager) =
        viewModelScope.launch {
            val origin = message.origin
            val errorMessageInfo = MessageSender.resendMessage(origin, fragmentManager)
            val index = adapter.items.indexOfFirst {
                isSameMessage(origin, it.origin)
            }
            // A row that is not found (index -1) is left alone.
            if (index >= 0 && index < adapter.items.size) {
                val item = adapter.items[index]
                item.errorMessage = errorMessageInfo
                item.origin = origin
                withContext(Dispatchers.Main) {
                    adapter[index] = item
                }
            }
        }

    fun sendTextMessage(text: String, fragmentManager: FragmentManager) =
        viewModelScope.launch {
            val conv = getConv() ?: return@launch
            val (message, errorMessageInfo) = MessageSender.sendTextMessage(conv, text, fragmentManager)
            onSend(message, errorMessageInfo)
        }

    fun sendFlowerMessage(count: Int, fragmentManager: FragmentManager) =
        viewModelScope.launch {
            // Builds the payload, e.g. count 3 gives {"count":3}; any exception here cancels the
            // send.
            val content = try {
                JSONObject(mapOf("count" to count)).toString()
            } catch (e: Exception) {
                return@launch
            }
            val conv = getConv() ?: return@launch
            val (message, errorMessageInfo) = MessageSender.sendCustomTextMessage(
                CustomType.TYPE_CUSTOM_FLOWER_TIP,
                conv,
                content,
                fragmentManager
            )
            onSend(message, errorMessageInfo)
        }

    fun sendOrderMessage(order: OrderResponses, fragmentManager: FragmentManager) = viewModelScope.launch {
        // The order is serialized with fastjson and sent as a custom order message.
        val content = JSON.toJSONString(order)
        val conv = getConv() ?: return@launch
        val (message, errorMessageInfo) = MessageSender.sendCustomTextMessage(
            CustomType.TYPE_CUSTOM_ORDER_MSG,
            conv,
            content,
            fragmentManager
        )
        onSend(message, errorMessageInfo)
    }

    /**
     * A null message does nothing. Otherwise the row is located by isSameMessage, updated with the
     * result and error, replaced on the main thread and scrolled into view.
     */
    suspend fun onSend(targetMessage: AIMMessage?, errorMessageInfo: ErrorMessageInfo?) {
        if (targetMessage != null) {
            val index = adapter.items.indexOfFirst { aimMessage ->
                isSameMessage(targetMessage, aimMessage.origin)
            }
            if (index >= 0 && index < adapter.items.size) {
                val items = adapter.items
                val item = items[index]
                item.errorMessage = errorMessageInfo
                item.origin = targetMessage
                withContext(Dispatchers.Main) {
                    adapter[index] = item
                    adapter.recyclerView.smoothScrollToBottom()
                    val lastMessage = items.lastOrNull()
                    // items is the adapter's own list, so this checks the newest row after the
                    // replacement. The placeholder is only added here, never removed.
                    if (lastMessage != null && lastMessage.needAiThink()) {
                        (adapter as? ChatAdapter)?.addAIThinkingMessage()
                    }
                }
            }
        }
    }

    /**
     * Media are sent one after another; each one waits for the previous send and its row update.
     */
    fun sendImageMessage(uriList: List<LocalMedia>?, fragmentManager: FragmentManager) =
        viewModelScope.launch {
            uriList ?: return@launch
            for (image in uriList) {
                val (message, errorMessageInfo) = if (PictureMimeType.isHasVideo(image.mimeType)) {
                    // If getConv returns null, the whole loop ends and later items are not sent,
                    // while earlier items stay sent.
                    val conv = getConv() ?: return@launch
                    MessageSender.sendVideo(conv, image, fragmentManager)
                } else {
                    val conv = getConv() ?: return@launch
                    MessageSender.sendImage(conv, image, fragmentManager)
                }
                onSend(
                    message,
                    errorMessageInfo
                )
            }
        }

    fun sendAudioMessage(audioPath: String, duration: Long, fragmentManager: FragmentManager) =
        viewModelScope.launch {
            val conv = getConv() ?: return@launch
            val (message, errorMessageInfo) = MessageSender.sendAudio(conv, audioPath, duration, fragmentManager)
            onSend(message, errorMessageInfo)
        }

    override fun scrollToNewestMessage() {
        // The scroll runs 50 ms later on the RecyclerView's handler instead of immediately.
        adapter.recyclerView.postDelayed({
            adapter.recyclerView.scrollToBottom()
        }, 50)
    }

    fun updateUserExt(selfUserExtInfo: ExtUserInfo?, otherUserExtInfo: ExtUserInfo?) {
        this.selfUserExtInfo = selfUserExtInfo
        this.otherUserExtInfo = otherUserExtInfo
    }

    /**
     * Two messages match when they are equal, share a non-empty mid, or share a non-empty localid.
     * Only m1's ids are checked for emptiness.
     */
    fun isSameMessage(m1: AIMMessage, m2: AIMMessage): Boolean {
        if (m1 != m2) {
            if (m1.mid.isNullOrEmpty() || m1.mid != m2.mid) {
                if (m1.localid.isNullOrEmpty() || m1.localid != m2.localid) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Set to true by onFirstPageOrNew; nothing here resets it.
     */
    val showFlowerAnim = MutableLiveData<Boolean>()

    fun getCustomerServiceInfo(outShopId: Long?) {
        // Runs on the IO dispatcher, so the response is published with postValue. The whole
        // BaseResponse is posted, whatever its result.
        viewModelScope.launch(Dispatchers.IO) {
            customerServiceInfo.postValue(
                CustomerServiceApiRepository.getCustomerServiceInfo(outShopId)
            )
        }
    }

    /**
     * 发送帖子到私聊
     */
    fun sendPostToChat(postInfo: PostInfo, fragmentManager: FragmentManager) = viewModelScope.launch {
        // Wraps the post as a share-post custom message. Any exception, including one from the
        // send or onSend, is logged and the send is dropped.
        try {
            val conv = getConv() ?: return@launch
            
            // The cover type comes from the first media item: VID maps to video, IMG to image, and
            // anything else, including an empty list, maps to default.
            val type = when {
                postInfo.mediaList?.getOrNull(0)?.type == CommunitySourceType.VID.type -> ShareCoverType.VIDEO.type
                postInfo.mediaList?.getOrNull(0)?.type == CommunitySourceType.IMG.type -> ShareCoverType.IMAGE.type
                else -> ShareCoverType.DEFAULT.type
            }
            
            // Falls back to a fixed default image when there is no media or the first item has no
            // imgUrl.
            val coverUrl = postInfo.mediaList?.firstOrNull()?.imgUrl
                ?: "https://gw.alicdn.com/imgextra/i3/O1CN01AGBV851XjjRB1Fft9_!!6000000002960-2-tps-600-300.png"
            
            val jumpUrl = "tmallcampus://post/detail?postId=${postInfo.id}"
            
            // Always built, but it is used only when vote data is created below.
            val voteJumpUrl = "tmallcampus://votetopic/detail?postId=${postInfo.id}&topicId=${postInfo.postVote?.actTopicId}"
            
            // Vote data is attached only when actTopicId is non-blank; otherwise postVote is null.
            val voteData = if (!postInfo.postVote?.actTopicId.isNullOrBlank()) {
                PostVote(
                    voteId = postInfo.postVote?.voteId,
                    voteOptionId = postInfo.postVote?.voteOptionId,
                    totalVotedTimes = postInfo.postVote?.totalVotedTimes,
                    voteBeginTime = postInfo.postVote?.voteBeginTime,
                    voteEndTime = postInfo.postVote?.voteEndTime,
                    actStageIdx = postInfo.postVote?.actStageIdx,
                    actTopicId = postInfo.postVote?.actTopicId,
                    actType = postInfo.postVote?.actType,
                    jumpUrl = voteJumpUrl
                )
            } else {
                null
            }
            
            // voicePost is true when the post is flagged as a voice post or has audio media info.
            val shareMessage = PostShareMessage(
                coverType = type,
                cover = coverUrl,
                jumpUrl = jumpUrl,
                content = postInfo.content,
                uid = postInfo.user?.id,
                nickname = postInfo.user?.campusNickName,
                avatar = postInfo.user?.avatarUrl,
                postId = postInfo.id,
                postVote = voteData,
                voicePost = postInfo.isVoicePost == true || postInfo.audioMediaInfo != null
            )
            
            val messageContent = JSON.toJSONString(shareMessage)
            
            val (message, errorMessageInfo) = MessageSender.sendCustomTextMessage(
                CustomType.TYPE_CUSTOM_SHARE_POST,
                conv,
                messageContent,
                fragmentManager
            )
            
            onSend(message, errorMessageInfo)
        } catch (e: Exception) {
            Logger.e("ChatViewModel", "sendPostToChat error: ${e.message}")
        }
    }
}
