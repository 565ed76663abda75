/*
 * Models one chat bubble, either a question or an answer, told apart by comparing role with the
 * Role values.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class PhotoSolveMessage(
    var content: String?,
    var role: String?,
    val image: String?,
    val height: Int?,
    val width: Int?,
    val type: String?,
    var conversationId: Long?,
    val conversationKey: String? = null,
) {
    /**
     * Body properties like this one are client-side state and stay out of equals, hashCode and
     * copy.
     */
    var localImagePath: String? = null // 原图本地路径

    var status: MessageStatus? = null

    /**
     * toString prints this nested question in full.
     */
    var targetQuestion: PhotoSolveMessage? = null // 对应的提问气泡

    var saved = false

    fun isQuestion() = role == Role.USER.value

    fun isAnswer() = role == Role.ASSISTANT.value

    override fun toString(): String {
        // Cuts content to its first 200 characters to keep logs short; null or shorter content
        // prints unchanged.
        return "PhotoSolveMessage(role=$role, image=$image, height=$height, width=$width, type=$type, conversationId=$conversationId, conversationKey=$conversationKey, localImagePath=$localImagePath, status=$status, targetQuestion=$targetQuestion, saved=$saved, content=${if((content?.length?:0) > 200) content?.substring(0, 200) else content})"
    }
}
