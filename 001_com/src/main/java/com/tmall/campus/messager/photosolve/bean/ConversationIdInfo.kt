/*
 * Carries the nullable Long conversation id that PhotoSolveApiService.save returns.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class ConversationIdInfo(
    val conversationId: Long?
)
