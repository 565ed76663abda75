/*
 * Feeds the messages that the messaging SDK reports as newly added into the chat view model
 * through addMessages.
 */
package com.tmall.campus.messager.chat

import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMMsgListener
import com.alibaba.dingpaas.aim.AIMNewMessage
import com.tmall.campus.messager.chat.bean.DisplayInfo

class ChatMessageListener(val viewModel: BaseChatViewModel<out DisplayInfo>) :
    AIMMsgListener {
    override fun onAddedMessages(list: ArrayList<AIMNewMessage>?) {
        // A null list is dropped here, so addMessages only receives a non-null list, which may
        // still be empty.
        list?.let {
            viewModel.addMessages(it)
        }
    }

    override fun onRemovedMessages(list: ArrayList<AIMMessage>?) {
    }

    override fun onStoredMessages(list: ArrayList<AIMMessage>?) {
    }
}
