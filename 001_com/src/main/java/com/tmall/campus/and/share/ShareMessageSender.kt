/*
 * Turns a ShareData into a chat message for one target user and sends it through an
 * IMessageProvider. performShare picks a sender by comparing shareData.type with the ShareType
 * type values. The post, link and card senders build a message object, serialize it to a JSON
 * string with fastjson and hand that string to the provider. The flower sender passes only a
 * count. Every sender returns a Boolean, and a null result from the provider counts as false.
 */
package com.tmall.campus.and.share

import androidx.fragment.app.FragmentManager

import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.share.CardShareMessage
import com.tmall.campus.route.share.LinkShareMessage
import com.tmall.campus.route.share.PostShareMessage
import com.tmall.campus.route.share.ShareData
import com.tmall.campus.route.share.ShareType
import com.tmall.campus.ui.widget.dialog.IMessageProvider

/**
 * 分享消息发送器：负责将 ShareData 转换为相应消息并发送
 */
object ShareMessageSender {
    /**
     * Log tag shared by the failure messages written in performShare, sendFlowerMessage and
     * sendCardMessage.
     */
    const val TAG = "ShareMessageSender"

    /**
     * 执行分享操作
     * @param messageProvider 消息提供器
     * @param targetUserId 目标用户ID
     * @param fragmentManager FragmentManager
     * @param shareData 分享数据
     * @return 是否分享成功
     */
    suspend fun performShare(
        messageProvider: IMessageProvider,
        targetUserId: String,
        fragmentManager: FragmentManager,
        shareData: ShareData
    ): Boolean {
        // sendPostMessage and sendLinkMessage have no catch of their own, so an exception from
        // them is caught here, logged and turned into false instead of propagating to the caller.
        try {
            // The branches are checked in order. A type matching none of the four values is still
            // sent, as a link message.
            return when (shareData.type) {
                ShareType.POST.type -> {
                    // 帖子卡片
                    sendPostMessage(messageProvider, targetUserId, fragmentManager, shareData)
                }
                ShareType.LINK.type -> {
                    // 文本链接
                    sendLinkMessage(messageProvider, targetUserId, fragmentManager, shareData)
                }
                ShareType.FLOWER.type -> {
                    // 小红花卡片
                    sendFlowerMessage(messageProvider, targetUserId, fragmentManager, shareData)
                }
                ShareType.CARD.type -> {
                    // 卡片
                    sendCardMessage(messageProvider, targetUserId, fragmentManager, shareData)
                }
                else -> {
                    // 默认按文本链接处理
                    sendLinkMessage(messageProvider, targetUserId, fragmentManager, shareData)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "分享失败: ${e.message}")
            return false
        }
    }

    /**
     * 发送帖子消息
     */
    suspend fun sendPostMessage(
        messageProvider: IMessageProvider,
        targetUserId: String,
        fragmentManager: FragmentManager,
        shareData: ShareData
    ): Boolean {
        // 构建帖子消息对象
        val postMessage = PostShareMessage(
            shareData.coverType,
            shareData.thumbImageUrl ?: shareData.thumbImage,
            shareData.jumpUrl,
            shareData.description,
            shareData.uid,
            shareData.nickname,
            shareData.avatar,
            shareData.postId,
            shareData.postVote,
            null
        )

        // 转换为JSON字符串并发送
        val json = JSON.toJSONString(postMessage)
        // The provider result is nullable; null is treated the same as a failed send.
        return messageProvider.sendPostShareMessage(targetUserId, fragmentManager, json) ?: false
    }

    /**
     * 发送文本链接消息
     */
    suspend fun sendLinkMessage(
        messageProvider: IMessageProvider,
        targetUserId: String,
        fragmentManager: FragmentManager,
        shareData: ShareData
    ): Boolean {
        // 构建链接消息对象
        val linkMessage = LinkShareMessage(
            shareData.title,
            shareData.description,
            shareData.webpageUrl,
            shareData.thumbImageUrl ?: shareData.thumbImage
        )

        // 转换为JSON字符串并发送
        val json = JSON.toJSONString(linkMessage)
        // Only the title, description, webpageUrl and thumbnail reach the link message. The link
        // uses webpageUrl, whereas the post message uses jumpUrl.
        return messageProvider.sendLinkShareMessage(targetUserId, fragmentManager, json) ?: false
    }

    /**
     * 发送小红花卡片消息
     */
    suspend fun sendFlowerMessage(
        messageProvider: IMessageProvider,
        targetUserId: String,
        fragmentManager: FragmentManager,
        shareData: ShareData
    ): Boolean {
        try {
            // 从 extraInfo 中解析小红花数量，如果没有则默认为1
            var count = 1
            // For a null or empty extraInfo, parsing is skipped and count stays 1.
            if (!shareData.extraInfo.isNullOrEmpty()) {
                val extraJson = JSON.parseObject(shareData.extraInfo)
                // Example: extraInfo {"count":3} sends 3. {"other":1}, or a null parse result,
                // falls back to 1.
                count = extraJson?.getInteger("count") ?: 1
            }

            // 发送小红花消息
            return messageProvider.sendFlowerMessage(targetUserId, fragmentManager, count) ?: false
        } catch (e: Exception) {
            // Malformed JSON, or a count that cannot be read as an integer, ends here. The
            // provider is never called and the result is false.
            Logger.e(TAG, "解析小红花数量失败: ${e.message}")
            return false
        }
    }

    /**
     * 发送卡片消息
     */
    suspend fun sendCardMessage(
        messageProvider: IMessageProvider,
        targetUserId: String,
        fragmentManager: FragmentManager,
        shareData: ShareData
    ): Boolean {
        try {
            // 从 extraInfo 中解析卡片相关信息
            val extraJson = if (!shareData.extraInfo.isNullOrEmpty()) {
                // For a null or empty extraInfo, extraJson is null. Every card field then becomes
                // null, but the card message is still built and sent.
                JSON.parseObject(shareData.extraInfo)
            } else {
                null
            }

            // 构建卡片消息对象
            val cardMessage = CardShareMessage(
                extraJson?.getString("cardName"),
                extraJson?.getString("count"),
                extraJson?.getString("action"),
                extraJson?.getString("jumpUrl"),
                extraJson?.getString("icon")
            )

            // 转换为JSON字符串并发送
            val json = JSON.toJSONString(cardMessage)
            return messageProvider.sendCardShareMessage(targetUserId, fragmentManager, json) ?: false
        } catch (e: Exception) {
            Logger.e(TAG, "解析卡片信息失败: ${e.message}")
            // A parse failure returns false before sendCardShareMessage is reached.
            return false
        }
    }
}
