package com.tmall.campus.messager.chat.bean

import com.alibaba.dingpaas.aim.AIMMessage

/**
 * 消息加载结果封装类
 */
data class MessageLoadResult(
    val messageList: List<AIMMessage>,
    val hasMore: Boolean
)
