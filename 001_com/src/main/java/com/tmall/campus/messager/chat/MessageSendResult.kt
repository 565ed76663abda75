package com.tmall.campus.messager.chat

import com.alibaba.dingpaas.aim.AIMMessage
import com.tmall.campus.messager.chat.bean.ErrorMessageInfo

/**
 * 消息发送结果
 */
data class MessageSendResult(
    val message: AIMMessage? = null,
    val errorMessageInfo: ErrorMessageInfo? = null
)
