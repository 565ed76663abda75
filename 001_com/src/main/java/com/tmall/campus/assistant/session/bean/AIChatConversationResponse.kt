package com.tmall.campus.assistant.session.bean

import androidx.annotation.Keep
import com.tmall.campus.assistant.session.apiservice.AISessionInfo
import java.util.ArrayList

/**
 * AI 聊天会话列表响应实体类
 */
@Keep
data class AIChatConversationResponse(
    val list: ArrayList<AISessionInfo>?,
    val totalCount: Int?,
    val hasMore: Boolean?,
    val pageCursor: String?
)
