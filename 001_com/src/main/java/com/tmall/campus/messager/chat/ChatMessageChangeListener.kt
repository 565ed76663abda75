/*
 * Bridges the messaging SDK's message-change callbacks to one chat view model. Each change kind
 * (unread count, read status, the three extension kinds, recall and send status) hands the
 * affected message list unchanged to updateTargetMessage, so the view model refreshes those
 * messages whatever changed.
 */
package com.tmall.campus.messager.chat

import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMMsgChangeListener
import com.alibaba.dingpaas.aim.AIMMsgSendMediaProgress
import com.tmall.campus.messager.chat.bean.DisplayInfo

class ChatMessageChangeListener(val viewModel: BaseChatViewModel<out DisplayInfo>) :
    AIMMsgChangeListener {
    override fun onMsgUnreadCountChanged(list: ArrayList<AIMMessage>?) {
        // The list is passed on as received, null included; how a null or empty list is handled is
        // up to updateTargetMessage.
        viewModel.updateTargetMessage(list)
    }

    override fun onMsgReadStatusChanged(list: ArrayList<AIMMessage>?) {
        viewModel.updateTargetMessage(list)
    }

    override fun onMsgExtensionChanged(list: ArrayList<AIMMessage>?) {
        viewModel.updateTargetMessage(list)
    }

    override fun onMsgLocalExtensionChanged(list: ArrayList<AIMMessage>?) {
        viewModel.updateTargetMessage(list)
    }

    override fun onMsgUserExtensionChanged(list: ArrayList<AIMMessage>?) {
        viewModel.updateTargetMessage(list)
    }

    override fun onMsgRecalled(list: ArrayList<AIMMessage>?) {
        viewModel.updateTargetMessage(list)
    }

    override fun onMsgStatusChanged(list: ArrayList<AIMMessage>?) {
        viewModel.updateTargetMessage(list)
    }

    override fun onMsgSendMediaProgressChanged(list: AIMMsgSendMediaProgress?) {
    }

}
