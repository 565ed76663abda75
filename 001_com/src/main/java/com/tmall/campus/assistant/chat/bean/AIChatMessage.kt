/*
 * Holds one chat turn: a user question or assistant answer, told apart by its role string, with
 * its status, image, attachment and card data. Status defaults to THINKING, so a new message
 * reports isThinking until status is reassigned.
 */
package com.tmall.campus.assistant.chat.bean

import androidx.annotation.Keep
import com.tmall.campus.assistant.session.bean.AICardDataComponent

/**
 * Most fields are vars, so the derived flags below always read the latest role and status.
 */
@Keep
data class AIChatMessage constructor(
    var conversationId: String?,
    val content: String?,
    var role: String?,
    val type: String?,
    var imageUrl: String? = null,
    var height: Int? = null,
    var width: Int? = null,
    val imageLocalPath: String? = null,
    var targetQuestion: AIChatMessage? = null,
    var status: MessageStatus? = MessageStatus.THINKING,
    val messageId: String? = null,
    var localMsgId: String? = null,
    val createTime: Long? = null,
    val tokens: Int? = null,
    val attachments: List<AttachmentInfo>? = null,
    var cardList: List<AICardViewComponent>? = null,
    val components: List<AICardDataComponent>? = null,
    var viewComponents: List<AICardViewComponent>? = null,
    var isRetry: Boolean? = false,
    var isRendered: Boolean? = false,
    var extraInfo: String? = null,
    var followUpQuestions: List<String>? = null,
    var isStopped: Boolean = false
) {

    val isQuestion: Boolean get() = role == Role.USER.value
    val isAnswer: Boolean get() = role == Role.ASSISTANT.value
    val isDone: Boolean get() = status == MessageStatus.DONE
    val isFail: Boolean get() = status == MessageStatus.FAIL
    fun hasImage(): Boolean {
        // A null field counts as length 0, so an empty URL paired with a non-empty local path
        // still returns true.
        return (imageUrl?.length ?: 0) > 0
                || (imageLocalPath?.length ?: 0) > 0
    }

    val isThinking: Boolean
        get() = status == MessageStatus.THINKING
    val isOutputting: Boolean
        get() = status == MessageStatus.OUTPUTTING

    /**
     * Sets the retry flag and clears isRendered, so the same object reads as not yet rendered.
     */
    fun markResend() {
        isRetry = true
        isRendered = false
    }

    // Hashes by the local message id when present, otherwise by the immutable content fields.
    override fun hashCode(): Int {
        // For example, two messages with the same localMsgId hash alike even when their content
        // differs.
        return if (localMsgId != null) {
            localMsgId.hashCode()
        } else {
            java.util.Objects.hash(messageId, content, type, createTime)
        }
    }
}
