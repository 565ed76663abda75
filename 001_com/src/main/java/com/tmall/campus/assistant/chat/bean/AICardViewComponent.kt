/*
 * Holds one piece of an assistant reply, either text or a card, with a LiveData for streamed
 * fragments.
 */
package com.tmall.campus.assistant.chat.bean

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData

import com.tmall.campus.assistant.session.bean.AICardDataComponent

@Keep
data class AICardViewComponent(
    var text: String? = null,
    val cardInfo: AICardDataComponent? = null,
    var streaming: MutableLiveData<String> = MutableLiveData(),  // 流式消息通道： 携带当前状态下流式内容的片段
    var isStreaming: Boolean = false                             // 当前是否处于流式消息的接收状态
) {
    /**
     * If text and cardInfo are both set, or neither is, isText and isCard are both false.
     */
    val isText: Boolean get() {
        return !text.isNullOrEmpty() && cardInfo == null
    }

    val isCard: Boolean get() {
        return text.isNullOrEmpty() && cardInfo != null
    }
}
