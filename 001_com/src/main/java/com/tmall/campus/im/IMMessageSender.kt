/*
 * Wraps the AIM message service for one signed-in user. Each public send method builds a typed
 * content object, wraps it in an AIMMsgContent and an AIMMsgSendMessage addressed to the
 * conversation's cid and a copy of its user ids, then hands it to onSend. onSend stamps a
 * millisecond trace id into the message's local extension and suspends until the send listener
 * reports back. It returns success and failure alike as a MessageSendResult rather than throwing.
 * resend and recall also suspend on their listeners and return the DPSError, or null on success,
 * and each call looks up the message service again from currentUserId.
 */
package com.tmall.campus.im

import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMModule
import com.alibaba.dingpaas.aim.AIMMsgAudioContent
import com.alibaba.dingpaas.aim.AIMMsgAudioType
import com.alibaba.dingpaas.aim.AIMMsgContent
import com.alibaba.dingpaas.aim.AIMMsgContentType
import com.alibaba.dingpaas.aim.AIMMsgCustomContent
import com.alibaba.dingpaas.aim.AIMMsgImageCompressType
import com.alibaba.dingpaas.aim.AIMMsgImageContent
import com.alibaba.dingpaas.aim.AIMMsgImageFileType
import com.alibaba.dingpaas.aim.AIMMsgRecallMsgListener
import com.alibaba.dingpaas.aim.AIMMsgReSendMessage
import com.alibaba.dingpaas.aim.AIMMsgReSendMsgListener
import com.alibaba.dingpaas.aim.AIMMsgSendMessage
import com.alibaba.dingpaas.aim.AIMMsgSendMsgListener
import com.alibaba.dingpaas.aim.AIMMsgService
import com.alibaba.dingpaas.aim.AIMMsgTextContent
import com.alibaba.dingpaas.aim.AIMMsgVideoContent
import com.alibaba.dingpaas.base.DPSError
import com.alibaba.dingpaas.base.DPSUserId
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.safeResume
import com.tmall.campus.video.VideoUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * currentUserId selects the AIMModule instance whose message service is used by every method
 * except sendFailMessage.
 */
class IMMessageSender(private val currentUserId: DPSUserId) {
    companion object {
        const val TAG = "IMMessageSender"
        const val KEY_TITLE = "title"
        const val KEY_DESCRIPTION = "description"
        const val KEY_THUMB_IMAGE = "thumbImage"
        const val KEY_WEBPAGE_URL = "webpageUrl"
        const val KEY_SENDER_NICKNAME = "senderNickname"
        const val KEY_FLOWER_COUNT = "count"
        const val SENDER_AVATAR = "senderInfo"
        /**
         * Key under which onSend stores the local trace id in localExtension; the other keys in
         * this object are not read by this class.
         */
        const val TRACE_ID_LOCAL = "traceId"
    }

    /**
     * 发送文本信息
     */
    suspend fun sendMessage(conv: AIMConversation, text: String): MessageSendResult {
        val textContent = AIMMsgTextContent().apply {
            this.text = text
        }
        val content = AIMMsgContent().apply {
            contentType = AIMMsgContentType.CONTENT_TYPE_TEXT
            this.textContent = textContent
        }
        val sendMessage = AIMMsgSendMessage().apply {
            cid = conv.cid
            this.content = content
            // Receivers are a fresh list copied from conv.userids, so later changes to the
            // conversation's list do not alter the outgoing message.
            receivers = ArrayList<DPSUserId>().apply {
                addAll(ArrayList(conv.userids))
            }
        }
        return onSend(sendMessage)
    }

    /**
     * 发送图片消息
     */
    suspend fun sendImageMessage(
        conv: AIMConversation,
        localPath: String,
        width: Int,
        height: Int
    ): MessageSendResult {
        val imageContent = AIMMsgImageContent().apply {
            this.localPath = localPath
            this.width = width
            this.height = height
            // Images are always sent at original compression and declared as JPEG, whatever the
            // format of the file at localPath.
            type = AIMMsgImageCompressType.IMAGE_COMPRESS_TYPE_ORIGINAL
            fileType = AIMMsgImageFileType.IMAGE_FILE_TYPE_JPG
            mimeType = "image/jpeg"
        }
        val content = AIMMsgContent().apply {
            contentType = AIMMsgContentType.CONTENT_TYPE_IMAGE
            this.imageContent = imageContent
        }
        val message = AIMMsgSendMessage().apply {
            receivers = ArrayList<DPSUserId>().apply {
                addAll(ArrayList(conv.userids))
            }
            cid = conv.cid
            this.content = content
        }
        return onSend(message)
    }

    suspend fun sendVideoMessage(
        conv: AIMConversation,
        localPath: String,
        width: Int,
        height: Int
    ): MessageSendResult {
        val content = AIMMsgVideoContent().apply {
            this.localPath = localPath
            this.width = width
            this.height = height
            fileType = ".mp4"
            mimeType = "video/mp4"
            // The cover path comes from VideoUtil and is null when no cover file is returned,
            // leaving the video without a local cover.
            coverLocalPath = VideoUtil.getVideoCoverFile(localPath)?.path
            coverFileType = AIMMsgImageFileType.IMAGE_FILE_TYPE_JPG
            coverMimeType = "image/jpeg"
        }
        val aimMsgContent = AIMMsgContent().apply {
            contentType = AIMMsgContentType.CONTENT_TYPE_VIDEO
            videoContent = content
        }
        val message = AIMMsgSendMessage().apply {
            receivers = ArrayList<DPSUserId>().apply {
                addAll(ArrayList(conv.userids))
            }
            cid = conv.cid
            this.content = aimMsgContent
        }
        return onSend(message)
    }


    suspend fun sendAudioMessage(
        conv: AIMConversation,
        localPath: String,
        duration: Long = 0L,
    ): MessageSendResult {
        val audioContent = AIMMsgAudioContent().apply {
            this.localPath = localPath
            // The same local file is used as the upload source, and duration is 0 when the caller
            // does not give one.
            uploadPath = localPath
            mimeType = "audio/mp3"
            audioType = AIMMsgAudioType.AUDIO_TYPE_UNKNOWN
            this.duration = duration
        }
        val content = AIMMsgContent().apply {
            contentType = AIMMsgContentType.CONTENT_TYPE_AUDIO
            this.audioContent = audioContent
        }
        val message = AIMMsgSendMessage().apply {
            receivers = ArrayList<DPSUserId>().apply {
                addAll(ArrayList(conv.userids))
            }
            cid = conv.cid
            this.content = content
        }
        return onSend(message)
    }

    /**
     * 发送自定义文本消息
     */
    suspend fun sendCustomTextMessage(
        type: Int,
        conv: AIMConversation,
        text: String
    ): MessageSendResult {
        val customContent = AIMMsgCustomContent().apply {
            this.type = type
            // The caller's type tags the payload, and the text is stored as bytes using Kotlin's
            // default UTF-8 encoding.
            this.binaryData = text.toByteArray()
        }
        val aimMsgContent = AIMMsgContent().apply {
            contentType = AIMMsgContentType.CONTENT_TYPE_CUSTOM
            this.customContent = customContent
        }
        val message = AIMMsgSendMessage().apply {
            cid = conv.cid
            this.content = aimMsgContent
            receivers = ArrayList<DPSUserId>().apply {
                addAll(ArrayList(conv.userids))
            }
        }
        return onSend(message)
    }

    /**
     * Uses a non-cancellable suspension, so the caller stays suspended until the SDK invokes one
     * of the listener callbacks; cancelling the calling coroutine does not stop the send.
     */
    private suspend fun onSend(sendMessage: AIMMsgSendMessage) =
        suspendCoroutine<MessageSendResult> { continuation ->
            val msgService: AIMMsgService = AIMModule.getModuleInstance(currentUserId).msgService
            // The trace id is the current epoch time in milliseconds as text (a clock value of
            // 1234 becomes "1234"), returned in both success and failure results so callers can
            // match the attempt.
            val localTraceId = System.currentTimeMillis().toString()
            // Existing local extension entries are kept; only the trace id key is added or
            // overwritten.
            val extension = sendMessage.localExtension ?: HashMap()
            extension[TRACE_ID_LOCAL] = localTraceId
            sendMessage.localExtension = extension
            msgService.sendMessage(sendMessage, object : SimpleMsgSendMsgListener() {
                override fun onFailure(error: DPSError?) {
                    // Calling super keeps the debug logging from SimpleMsgSendMsgListener before
                    // the continuation is resumed.
                    super.onFailure(error)
                    continuation.resume(
                        MessageSendResult(null, error, localTraceId)
                    )
                }

                override fun onSuccess(aimMessage: AIMMessage?) {
                    super.onSuccess(aimMessage)
                    continuation.resume(
                        MessageSendResult(aimMessage, null, localTraceId)
                    )
                }
            }, HashMap())
        }

    /**
     * Resends an earlier message identified only by its cid and localid, and resolves to null on
     * success or to the SDK's error on failure. Progress and the returned message are ignored.
     */
    suspend fun resend(message: AIMMessage) = suspendCancellableCoroutine<DPSError?> { continuation ->
        val msgService: AIMMsgService = AIMModule.getModuleInstance(currentUserId).msgService
        val reSendMessage = AIMMsgReSendMessage().apply {
            cid = message.cid
            localid = message.localid
        }
        msgService.resendMessage(reSendMessage, object : AIMMsgReSendMsgListener {
            override fun onSuccess(sentMessage: AIMMessage?) {
                continuation.safeResume(null)
            }

            override fun onFailure(error: DPSError?) {
                continuation.safeResume(error)
            }

            override fun onProgress(progress: Double) {}
        }, HashMap<String, String>())
    }

    /**
     * Recalls message mid in conversation cid, resolving to null on success or to the DPSError on
     * failure.
     */
    suspend fun recall(cid: String, mid: String) = suspendCancellableCoroutine<DPSError?> { continuation ->
        val msgService: AIMMsgService = AIMModule.getModuleInstance(currentUserId).msgService
        msgService.recallMessage(cid, mid, object : AIMMsgRecallMsgListener {
            override fun onSuccess() {
                continuation.safeResume(null)
            }

            override fun onFailure(error: DPSError?) {
                continuation.safeResume(error)
            }
        })
    }

    /**
     * Open listener whose callbacks only write debug lines; onSend subclasses it to add
     * continuation handling on top.
     */
    open inner class SimpleMsgSendMsgListener : AIMMsgSendMsgListener {
        override fun onProgress(progress: Double) {
            Logger.d(TAG, "onProgress: $progress")
        }

        override fun onSuccess(message: AIMMessage?) {
            Logger.d(TAG, "onSuccess: $message")
        }

        override fun onFailure(error: DPSError?) {
            Logger.d(TAG, "onFailure: $error")
        }
    }

    /**
     * Builds a custom-content message with reason as its title, the fixed type 10000 and an empty
     * receiver list. It passes the message to the given service's sendMessageTolocal with no
     * listener, so the caller gets no result; the service comes from the argument rather than from
     * currentUserId.
     */
    fun sendFailMessage(msgService: AIMMsgService, cid: String, reason: String) {
        val smsCustom = AIMMsgCustomContent().apply {
            this.type = 10000
            title = reason
        }

        val content = AIMMsgContent().apply {
            this.contentType = AIMMsgContentType.CONTENT_TYPE_CUSTOM
            this.customContent = smsCustom
        }

        val message = AIMMsgSendMessage().apply {
            this.cid = cid
            this.content = content
            this.receivers = ArrayList<DPSUserId>()
        }

        msgService.sendMessageTolocal(message, null)
    }
}
