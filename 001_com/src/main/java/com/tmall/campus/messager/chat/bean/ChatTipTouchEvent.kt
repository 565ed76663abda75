/*
 * Carries the context of a touch on a server-tip action; toEventMap flattens it to strings,
 * turning the Action into fastjson JSON and keeping null fields as null values.
 */
package com.tmall.campus.messager.chat.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.JSON

@Keep
data class ChatTipTouchEvent(
    val sessionId: String?,
    val msgId: String?,
    val value: Action?,
    val bizType: String?,
    val havanaId: String?
) {
    fun toEventMap(): Map<String, String?> {
        return mapOf(
            "sessionId" to this.sessionId,
            "msgId" to this.msgId,
            "value" to this.value?.let { JSON.toJSONString(it) },
            "bizType" to bizType,
            "havanaId" to havanaId,
        )
    }

}
