/*
 * Holds one system notification ready for display: its message, image, action, icon, title and id
 * fields, plus time text and the source message.
 */
package com.tmall.campus.messager.system

import com.alibaba.dingpaas.aim.AIMMessage
import com.tmall.campus.messager.chat.bean.DisplayInfo

data class SystemMessageInfo(
    override var timeStr: String?,
    val message: String?,
    val imageUrl: String?,
    val actionText: String?,
    val actionUrl: String?,
    val icon: String?,
    val title: String?,
    val msgId: String?,
    override var origin: AIMMessage,
) : DisplayInfo(origin, timeStr)
