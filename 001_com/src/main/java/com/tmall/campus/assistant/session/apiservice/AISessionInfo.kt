package com.tmall.campus.assistant.session.apiservice

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * AI 会话信息实体类
 */
@Keep
@Parcelize
data class AISessionInfo(
    val sessionId: String?,
    val title: String?,
    val lastMessagePreview: String?,
    val lastMessageTime: String?,
    val lastMessageTimestamp: Long?,
    val status: String?
) : Parcelable
