package com.tmall.campus.messager.session.bean

import androidx.annotation.Keep

import com.alibaba.dingpaas.aim.AIMConversation

/**
 * 仅供会话列表 UI 渲染的占位 [SessionInfo]，对应静态配置驱动的 AI 入口。
 */
@Keep
class AIEntrySessionInfo(
    val config: AIEntryConfig,
    /** 副标题 */
    val subtitle: String?,
    origin: AIMConversation,
) : SessionInfo(null, null, null, 0, null, null, null, null, origin)
