/*
 * Sends text, custom text, image, video and audio messages through DingPaaS. When a send reports
 * an error, it turns that error into an ErrorMessageInfo and stores it on the failed local
 * message. Each send or resend first keeps a weak reference to the caller's FragmentManager,
 * because error handling may then open a bottom dialog that needs it. On a send error, recent
 * local messages of the conversation are reloaded and the one whose local extension holds the
 * returned trace ID is picked. Its local extension is then rewritten with the serialized error and
 * without the trace ID.
 */
package com.tmall.campus.messager.chat

import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.fragment.app.FragmentManager
import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMMsgLocalExtensionUpdateInfo
import com.alibaba.dingpaas.aim.AIMMsgSendStatus
import com.alibaba.dingpaas.base.DPSError
import com.alibaba.fastjson.JSON
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.R
import com.tmall.campus.messager.chat.bean.ErrorMessageInfo
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.ChatLimitBottomDialog
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.UriUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.cancellation.CancellationException

/**
 * 消息发送工具类
 */
object MessageSender {

    /**
     * Config key read by createIllegalErrorInfo for the community rule link, with an empty string
     * as default.
     */
    const val CONFIG_COMMUNITY_RULE_URL = "community_rule_url"

    /**
     * DPSError codes that createErrorMessage treats specially; every other code gets the generic
     * send-failed text.
     */
    const val ERROR_CODE_BIZ = 100010
    const val ERROR_CODE_ILLEGAL = 400350000
    /**
     * Compared with the part of a business error reason before the first "$": this code opens the
     * chat limit dialog, and the next opens the auth expired dialog.
     */
    const val FAIL_SERV_STUDENT_AUTH_NOT_PASS = "FAIL_SERV_STUDENT_AUTH_NOT_PASS"
    const val FAIL_SERV_CERTIFIED_INVALID = "FAIL_SERV_CERTIFIED_INVALID"            //实名认证过期

    /**
     * How many local messages the two text send methods reload when searching for the failed
     * message; media sends leave the count to the loader's default.
     */
    const val PAGE_SIZE_LOCAL = 5

    /**
     * Shared by both dialog methods, so while either dialog is showing, neither method opens
     * another.
     */
    @JvmField
    var chatLimitDialog: WeakReference<ChatLimitBottomDialog>? = null
    /**
     * Overwritten by every send and resend, so dialogs attach to the most recent caller; held
     * weakly, and once cleared no dialog is shown.
     */
    @JvmField
    var fragmentManagerRef: WeakReference<FragmentManager>? = null

    /**
     * 发送文本消息[textMessage]
     */
    suspend fun sendTextMessage(
        conversation: AIMConversation,
        textMessage: String,
        fragmentManager: FragmentManager,
        bizErrorToast: Boolean = false
    ): MessageSendResult {
        fragmentManagerRef = WeakReference(fragmentManager)
        return try {
            val sendResult = DingPaaS.sendMessage(conversation, textMessage)
            // Without a trace ID the failed message cannot be found later, so an empty result is
            // returned at once.
            val localTraceId = sendResult.localTraceId ?: return MessageSendResult()
            // A null error means the send succeeded, and the result carries the sent message.
            val dpsError = sendResult.error ?: return MessageSendResult(sendResult.message)
            //发送消息失败
            val loadMessages =
                MessageLoader.loadMessages(-1L, conversation.cid, PAGE_SIZE_LOCAL, true)
            // If no reloaded message carries the trace ID, an empty result is returned and the
            // error is neither stored nor handled.
            val targetMessage = findTargetMessage(loadMessages.messageList, localTraceId)
                ?: return MessageSendResult()
            // Only this method forwards a toast flag; the other senders keep the default false, so
            // business reasons and generic failures are not toasted there.
            val errorMessageInfo = createErrorMessage(dpsError, bizErrorToast)
            updateLocalExtensions(targetMessage, errorMessageInfo)
            MessageSendResult(targetMessage, errorMessageInfo)
        } catch (t: Throwable) {
            // Cancellation is rethrown so the calling coroutine is cancelled instead of receiving
            // an empty result.
            if (t is CancellationException) throw t
            Logger.e("MessageSender", "sendTextMessage failed: ${t.message}")
            MessageSendResult()
        }
    }

    /**
     * 发送的自定义[textMessage]
     */
    suspend fun sendCustomTextMessage(
        type: Int,
        conversation: AIMConversation,
        textMessage: String,
        fragmentManager: FragmentManager
    ): MessageSendResult {
        fragmentManagerRef = WeakReference(fragmentManager)
        return try {
            val sendResult =
                DingPaaS.sendCustomTextMessage(type, conversation, textMessage)
            val localTraceId = sendResult.localTraceId ?: return MessageSendResult()
            val dpsError = sendResult.error ?: return MessageSendResult(sendResult.message)
            //发送消息失败
            val loadMessages =
                MessageLoader.loadMessages(-1L, conversation.cid, PAGE_SIZE_LOCAL, true)
            val targetMessage = findTargetMessage(loadMessages.messageList, localTraceId)
                ?: return MessageSendResult()
            // Same flow as sendTextMessage, but errors are never toasted here.
            val errorMessageInfo = createErrorMessage(dpsError)
            updateLocalExtensions(targetMessage, errorMessageInfo)
            MessageSendResult(targetMessage, errorMessageInfo)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            Logger.e("MessageSender", "sendCustomTextMessage failed: ${t.message}")
            MessageSendResult()
        }
    }

    /**
     * 发送图片[imageMedia]
     */
    suspend fun sendImage(
        conversation: AIMConversation,
        imageMedia: LocalMedia,
        fragmentManager: FragmentManager
    ): MessageSendResult {
        return try {
            fragmentManagerRef = WeakReference(fragmentManager)
            val width = imageMedia.width
            val height = imageMedia.height
            val path = Uri.parse(imageMedia.path)
            val imagePath = UriUtils.getFilePathByUri(AppInfo.getAppContext(), path)
            // A null file path makes the !! throw; the catch below then shows the invalid image
            // toast and returns an empty result.
            val sendResult = DingPaaS.sendImageMessage(conversation, imagePath!!, width, height)
            val localTraceId = sendResult.localTraceId ?: return MessageSendResult()
            val dpsError = sendResult.error ?: return MessageSendResult(sendResult.message)
            //发送消息失败
            val loadMessages =
                MessageLoader.loadMessages(-1L, conversation.cid, isLocal = true)
            val targetMessage = findTargetMessage(loadMessages.messageList, localTraceId)
                ?: return MessageSendResult(sendResult.message)
            val errorMessageInfo = createErrorMessage(dpsError)
            updateLocalExtensions(targetMessage, errorMessageInfo)
            MessageSendResult(targetMessage, errorMessageInfo)
        } catch (t: Exception) {
            ToastUtils.showToast(Resource.getString(R.string.invalid_image_tooltip))
            MessageSendResult()
        }
    }

    /**
     * 发送视频[videoMedia]
     */
    suspend fun sendVideo(
        conversation: AIMConversation,
        videoMedia: LocalMedia,
        fragmentManager: FragmentManager
    ): MessageSendResult {
        return try {
            fragmentManagerRef = WeakReference(fragmentManager)
            // Width and height are read from the video file itself, while sendImage takes them
            // from the LocalMedia fields.
            val videoSize = MediaUtils.getVideoSize(AppInfo.getAppContext(), videoMedia.path)
            val width = videoSize.width
            val height = videoSize.height
            val path = Uri.parse(videoMedia.path)
            val localPath = UriUtils.getFilePathByUri(AppInfo.getAppContext(), path)
            val sendResult = DingPaaS.sendVideoMessage(conversation, localPath!!, width, height)
            val localTraceId = sendResult.localTraceId ?: return MessageSendResult()
            val dpsError = sendResult.error ?: return MessageSendResult(sendResult.message)
            //发送消息失败
            val loadMessages =
                MessageLoader.loadMessages(-1L, conversation.cid, isLocal = true)
            val targetMessage = findTargetMessage(loadMessages.messageList, localTraceId)
                ?: return MessageSendResult(sendResult.message)
            val errorMessageInfo = createErrorMessage(dpsError)
            updateLocalExtensions(targetMessage, errorMessageInfo)
            MessageSendResult(targetMessage, errorMessageInfo)
        } catch (t: Exception) {
            // Any exception in this method, including a null path, ends here with the invalid
            // video toast.
            ToastUtils.showToast(Resource.getString(R.string.invalid_video_tooltip))
            MessageSendResult()
        }
    }

    /**
     * 发送语音[audioPath]
     */
    suspend fun sendAudio(
        conversation: AIMConversation,
        audioPath: String,
        duration: Long,
        fragmentManager: FragmentManager
    ): MessageSendResult {
        return try {
            fragmentManagerRef = WeakReference(fragmentManager)

            // Duration is passed on unchanged.
            val sendResult = DingPaaS.sendAudioMessage(conversation, audioPath, duration)
            val localTraceId = sendResult.localTraceId ?: return MessageSendResult()
            val dpsError = sendResult.error ?: return MessageSendResult(sendResult.message)
            //发送消息失败
            val loadMessages =
                MessageLoader.loadMessages(-1L, conversation.cid, isLocal = true)
            val targetMessage = findTargetMessage(loadMessages.messageList, localTraceId)
                ?: return MessageSendResult(sendResult.message)
            val errorMessageInfo = createErrorMessage(dpsError)
            updateLocalExtensions(targetMessage, errorMessageInfo)
            MessageSendResult(targetMessage, errorMessageInfo)
        } catch (t: Exception) {
            ToastUtils.showToast(Resource.getString(R.string.invalid_voice_tooltip))
            MessageSendResult()
        }
    }

    /**
     * 重新发送消息
     */
    suspend fun resendMessage(
        aimMessage: AIMMessage,
        fragmentManager: FragmentManager
    ): ErrorMessageInfo? {
        fragmentManagerRef = WeakReference(fragmentManager)
        // A null error means the resend succeeded; exceptions from this call are not caught here
        // and reach the caller.
        val dpsError = DingPaaS.resendMessage(aimMessage)
        return if (dpsError == null) {
            // Marks the in-memory message as sent so the caller sees the new status at once.
            aimMessage.status = AIMMsgSendStatus.SEND_STATUS_SENT_SUCCESS
            aimMessage.localExtension.apply {
                // An old error is removed and written back only when present, so a clean message
                // causes no update call.
                if (containsKey("errorMessage")) {
                    remove("errorMessage")
                    updateLocalExtensions(aimMessage, this)
                }
            }
            null
        } else {
            // On failure the new error replaces the stored one, and the same info is returned for
            // display.
            val errorMessageInfo = createErrorMessage(dpsError)
            updateLocalExtensions(aimMessage, errorMessageInfo)
            errorMessageInfo
        }
    }

    /**
     * 获取业务错误码
     */
    fun getBizErrorCode(bizErrorInfo: String): String {
        // Example: "AUTH$denied" gives "AUTH"; a string without "$" is returned whole.
        return bizErrorInfo.split("\$")[0]
    }

    /**
     * 获取业务错误错误信息
     */
    fun getBizErrorReason(bizErrorInfo: String): String {
        val split = bizErrorInfo.split("\$")
        // Example: "AUTH$denied" gives "denied", while "A$B$C" has three parts and gives "A", and
        // "denied" gives "denied".
        return if (split.size == 2) {
            split[1]
        } else {
            split[0]
        }
    }

    /**
     * 创建消息发送错误信息
     */
    fun createErrorMessage(
        dpsError: DPSError,
        toastTooltip: Boolean = false
    ): ErrorMessageInfo {
        // Chooses the error info by code: business errors are split and handled, illegal content
        // gets rule-link info, and anything else gets generic text.
        return when (dpsError.code) {
            ERROR_CODE_BIZ -> {
                val reason = dpsError.reason
                val bizErrorCode = getBizErrorCode(reason)
                val reasonErrorMsg = getBizErrorReason(reason)
                // May open a dialog or toast before the info is built, so it needs
                // fragmentManagerRef set by the sender.
                onBizError(bizErrorCode, reasonErrorMsg, toastTooltip)
                // The stored message is the reason part after "$", not the business code.
                ErrorMessageInfo(ERROR_CODE_BIZ, reasonErrorMsg)
            }

            ERROR_CODE_ILLEGAL -> {
                //非法内容特殊处理
                createIllegalErrorInfo(dpsError)
            }

            else -> {
                val message = Resource.getString(R.string.message_send_failed)
                if (toastTooltip) {
                    ToastUtils.showToast(message)
                }
                ErrorMessageInfo(dpsError.code, message)
            }
        }
    }

    /**
     * 更新消息扩展参数
     */
    fun updateLocalExtensions(
        targetMessage: AIMMessage,
        errorMessageInfo: ErrorMessageInfo
    ) {
        // A message without a local extension gets a new empty map.
        val localExtension = targetMessage.localExtension ?: hashMapOf()
        localExtension["errorMessage"] = JSON.toJSONString(errorMessageInfo)
        //移除消息追踪ID
        localExtension.remove("traceId")
        updateLocalExtensions(targetMessage, localExtension)
    }

    /**
     * 更新消息扩展参数
     */
    fun updateLocalExtensions(
        targetMessage: AIMMessage,
        localExtension: HashMap<String, String>
    ) {
        val updateInfo = AIMMsgLocalExtensionUpdateInfo(
            targetMessage.cid,
            targetMessage.localid,
            localExtension
        )
        // If messageService is null nothing is written; no completion listener is passed, so the
        // outcome is not observed.
        DingPaaS.messageService?.updateLocalExtension(arrayListOf(updateInfo), null)

    }

    /**
     * 创建非法错误信息
     */
    fun createIllegalErrorInfo(dpsError: DPSError): ErrorMessageInfo {
        // The tip text, the key word, its color and the rule link are passed on together for the
        // caller to render.
        val illegalTips = Resource.getString(R.string.illegal_message_tips)
        val keyWorld = Resource.getString(R.string.illegal_message_key)
        val color = Resource.getString(R.string.illegal_message_key_color)
        val ruleUrl = ConfigUtils.readStringConfig(CONFIG_COMMUNITY_RULE_URL, "")
        return ErrorMessageInfo(dpsError.code, illegalTips, keyWorld, ruleUrl, color)
    }

    /**
     * 在当前集合中找到[localTraceId]追踪消息
     */
    fun findTargetMessage(
        messageList: List<AIMMessage>,
        localTraceId: String
    ): AIMMessage? {
        // Returns the first message whose local extension trace ID equals the given one, or null
        // when none does.
        return messageList.find { it.localExtension["traceId"] == localTraceId }
    }

    /**
     * 业务错误处理
     */
    fun onBizError(bizErrorCode: String, bizErrorReason: String, toastTooltip: Boolean) {
        // The two auth codes always open dialogs, regardless of the toast flag.
        if (bizErrorCode == FAIL_SERV_STUDENT_AUTH_NOT_PASS) {
            showChatLimitDialog()
        } else if (bizErrorCode == FAIL_SERV_CERTIFIED_INVALID) {
            showAuthExpiredDialog()
        } else if (toastTooltip && bizErrorReason.isNotEmpty()) {
            ToastUtils.showToast(bizErrorReason)
        }
    }

    /**
     * 展示聊天限制弹窗
     */
    fun showChatLimitDialog() {
        // Without a live FragmentManager the dialog is skipped silently.
        val fragmentManager = fragmentManagerRef?.get() ?: return
        if (chatLimitDialog?.get()?.dialog?.isShowing == true) {
            return
        }
        val chatLimitTitle = Resource.getString(com.tmall.campus.ui.R.string.chat_count_exhausted)
        val chatLimitContent =
            SpannableStringBuilder(Resource.getString(com.tmall.campus.ui.R.string.chat_limit_content))
        // Colors the characters from index 25 up to 31 of the content; inclusive flags also color
        // text inserted at either edge.
        chatLimitContent.setSpan(
            ForegroundColorSpan(Resource.getColor(com.tmall.campus.ui.R.color.color_FF2842)),
            25,
            31,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        val buttonName = Resource.getString(com.tmall.campus.ui.R.string.go_authentication)
        val dialog = ChatLimitBottomDialog.newInstance(
            chatLimitTitle,
            chatLimitContent,
            com.tmall.campus.ui.R.drawable.ic_chat_header,
            buttonName
        )
        // The button logs a click, opens the student authentication page on the top activity, if
        // any, and closes the dialog.
        dialog.setOnJumpClickListener {
            Logger.viewClick("Page_zdz_homepage", BlockEnum.POST_NONE_CHAT_CHANCE_DIALOG.block)
            ActivityStack.getTop()?.openWebViewUrl(LocalUrlConfig.STUDENT_AUTHENTICATE_URL)
            dialog.dismiss()
        }
        dialog.show(fragmentManager, "AuthNoPass")
        // Stored after showing so later calls of either dialog method can see it is open.
        chatLimitDialog = WeakReference(dialog)
    }

    /**
     * 展示实名认证过期弹窗
     */
    fun showAuthExpiredDialog() {
        val fragmentManager = fragmentManagerRef?.get() ?: return

        // Checks the same reference as showChatLimitDialog, so an open chat limit dialog also
        // blocks this one.
        if (chatLimitDialog?.get()?.dialog?.isShowing == true) {
            return
        }

        val chatLimitTitle = Resource.getString(R.string.student_auth_expired)
        val chatAuthExpiredContent = Resource.getString(R.string.student_auth_expired_tooltip)

        val buttonName = Resource.getString(R.string.btn_customer_service)
        val dialog = ChatLimitBottomDialog.newInstance(
            chatLimitTitle,
            chatAuthExpiredContent,
            com.tmall.campus.ui.R.drawable.ic_auth_expired,
            buttonName
        )
        dialog.setOnJumpClickListener {
            Logger.viewClick("Page_zdz_homepage", BlockEnum.POST_AUTHENTICATION_EXPIRED.block)
            // The button logs a click, opens the feedback page on the top activity and closes the
            // dialog.
            ActivityStack.getTop()?.openWebViewUrl(LocalUrlConfig.getFeedbackUrl())
            dialog.dismiss()
        }
        dialog.show(fragmentManager, "AuthExpired")
        // Replaces the shared reference, so this dialog now blocks both dialog methods while it
        // shows.
        chatLimitDialog = WeakReference(dialog)
    }

}
