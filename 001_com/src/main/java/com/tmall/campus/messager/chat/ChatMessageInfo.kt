/*
 * Wraps an AIMMessage with the fields a chat view needs: avatar, text, thumbnail or local image,
 * time string, whether it was sent by this user, and an optional error. Message kind is read from
 * the origin's content type, or from the custom content type for flower and server tips.
 * getMessageOp combines that kind with sender, send status and age to decide which actions apply.
 */
package com.tmall.campus.messager.chat

import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMMsgContentType
import com.alibaba.dingpaas.aim.AIMMsgSendStatus
import com.bumptech.glide.load.model.GlideUrl
import com.tmall.campus.messager.chat.bean.CustomType
import com.tmall.campus.messager.chat.bean.DisplayInfo
import com.tmall.campus.utils.TimeUtils
import java.io.Serializable

/**
 * 聊天消息
 */
data class ChatMessageInfo(
    var avatar: String?,
    val text: String?,
    val imageThumb: GlideUrl?,
    val imageLocal: String?,
    override var timeStr: String?,
    val isSelf: Boolean,
    var errorMessage: ErrorMessageInfo?,
    override var origin: AIMMessage,
) : DisplayInfo(origin, timeStr), Serializable {

    fun isTextMessage() = origin.content.contentType == AIMMsgContentType.CONTENT_TYPE_TEXT

    fun isImageMessage() = origin.content.contentType == AIMMsgContentType.CONTENT_TYPE_IMAGE

    fun isVideoMessage() = origin.content.contentType == AIMMsgContentType.CONTENT_TYPE_VIDEO

    /**
     * Custom kinds are matched on customContent.type, and a null content or customContent gives
     * false instead of a match.
     */
    fun isFlowerMessage() =
        origin.content?.customContent?.let { it.type == CustomType.TYPE_CUSTOM_FLOWER_TIP } ?: false

    fun isServerTipMessage() =
        origin.content?.customContent?.let { it.type == CustomType.TYPE_CUSTOM_SERVER_TIP } ?: false

    /**
     * Each call builds a new list. Copy comes first for text messages, then Recall if its
     * conditions hold, so an own text message can get both in that order. An image message from
     * someone else gets an empty list.
     */
    fun getMessageOp(isCustomerService: Boolean): ArrayList<MessageOp> {
        return ArrayList<MessageOp>().apply {
            if (isTextMessage()) {
                add(MessageOp.Copy)
            }
            if (isSelf) {
                // Recall is offered only for own messages that were sent successfully, when the
                // flag is set and TimeUtils.isThan10Minutes returns false for the current time against createdAt.
                if (origin.status == AIMMsgSendStatus.SEND_STATUS_SENT_SUCCESS && !TimeUtils.isThan10Minutes(
                        System.currentTimeMillis(),
                        origin.createdAt
                    ) && isCustomerService
                ) {
                    add(MessageOp.Recall)
                }
            }
        }
    }
}
