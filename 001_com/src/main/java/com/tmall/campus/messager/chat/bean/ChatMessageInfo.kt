/*
 * Wraps one AIMMessage for display in a chat list, keeping avatar, text, image and error data
 * beside the raw message. Type checks read the origin message on each access: media kinds come
 * from its content type, custom kinds compare its custom content type with CustomType codes, and
 * AI flags test keys in its extension map. getMessageOp turns these checks into the actions
 * offered for a message.
 */
package com.tmall.campus.messager.chat.bean

import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMMsgContentType
import com.alibaba.dingpaas.aim.AIMMsgSendStatus
import com.bumptech.glide.load.model.GlideUrl
import com.tmall.campus.messager.chat.MessageOp
import com.tmall.campus.utils.TimeUtils
import java.io.Serializable

data class ChatMessageInfo(
    var avatar: String?,//头像
    val text: String?,// 文本消息
    val imageThumb: GlideUrl?, //图片消息URL
    val imageLocal: String?, //图片消息LocalPath
    override var timeStr: String?,
    val isSelf: Boolean,
    var errorMessage: ErrorMessageInfo?,
    override var origin: AIMMessage,
    ) : DisplayInfo(origin, timeStr), Serializable {
    /**
     * A null content makes each of these checks false, because null never equals a type constant.
     */
    val isImageMessage: Boolean get() = origin.content?.contentType == AIMMsgContentType.CONTENT_TYPE_IMAGE
    val isVideoMessage: Boolean get() = origin.content?.contentType == AIMMsgContentType.CONTENT_TYPE_VIDEO
    val isAudioMessage: Boolean get() = origin.content?.contentType == AIMMsgContentType.CONTENT_TYPE_AUDIO
    val isTextMessage: Boolean get() = origin.content?.contentType == AIMMsgContentType.CONTENT_TYPE_TEXT
    val isServerTipMessage: Boolean get() = origin.content?.customContent?.type == CustomType.TYPE_CUSTOM_SERVER_TIP
    val isOrderMessage: Boolean get() = origin.content?.customContent?.type == CustomType.TYPE_CUSTOM_ORDER_MSG
    val isFlowerMessage: Boolean get() = origin.content?.customContent?.type == CustomType.TYPE_CUSTOM_FLOWER_TIP
    val isSharePostMessage: Boolean get() = origin.content?.customContent?.type == CustomType.TYPE_CUSTOM_SHARE_POST
    val isShareLinkMessage: Boolean get() = origin.content?.customContent?.type == CustomType.TYPE_CUSTOM_SHARE_LINK
    val isShareCardMessage: Boolean get() = origin.content?.customContent?.type == CustomType.TYPE_CUSTOM_SHARE_CARD

    val isAIThinkingMessage: Boolean get() = origin.content?.customContent?.type == CustomType.TYPE_CUSTOM_AI_THINKING

    //是否AI回复的消息
    val isAIReplyMessage: Boolean get() = origin.extension?.containsKey("aiReply") == true

    //是否需要AI根据用户的消息进行思考
    fun needAiThink(): Boolean = origin.extension?.containsKey("needAiThink") == true

    fun getMessageOp(isCustomerService: Boolean): ArrayList<MessageOp> {
        val list = ArrayList<MessageOp>()
        if (isTextMessage) {
            list.add(MessageOp.Copy)
        }
        // Recall needs all four conditions: the user's own message, sent successfully,
        // isThan10Minutes(now, createdAt) false, and isCustomerService true; a text message
        // meeting them yields [Copy, Recall].
        if (isSelf && origin.status == AIMMsgSendStatus.SEND_STATUS_SENT_SUCCESS && !TimeUtils.isThan10Minutes(System.currentTimeMillis(), origin.createdAt) && isCustomerService) {
            list.add(MessageOp.Recall)
        }
        return list
    }
}
