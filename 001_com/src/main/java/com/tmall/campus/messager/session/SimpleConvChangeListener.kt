/*
 * Gives each AIMConvChangeListener callback it declares an empty body, so a subclass can override
 * only the change events it cares about and ignore the rest.
 */
package com.tmall.campus.messager.session

import com.alibaba.dingpaas.aim.AIMConvChangeListener
import com.alibaba.dingpaas.aim.AIMConvTypingCommand
import com.alibaba.dingpaas.aim.AIMConvTypingMessageContent
import com.alibaba.dingpaas.aim.AIMConversation

/**
 * Declared open so it can be subclassed or used as the base of an anonymous object; no callback
 * keeps state or forwards the event anywhere.
 */
open class SimpleConvChangeListener : AIMConvChangeListener {
    override fun onConvBizTypeChanged(list: java.util.ArrayList<AIMConversation>?) {
    }

    override fun onConvClearMessage(list: java.util.ArrayList<AIMConversation>?) {
    }

    override fun onConvDraftChanged(list: java.util.ArrayList<AIMConversation>?) {

    }

    override fun onConvExtensionChanged(list: java.util.ArrayList<AIMConversation>?) {
    }

    override fun onConvLastMessageChanged(list: java.util.ArrayList<AIMConversation>?) {
    }

    override fun onConvLocalExtensionChanged(list: java.util.ArrayList<AIMConversation>?) {
    }

    override fun onConvNotificationChanged(list: java.util.ArrayList<AIMConversation>?) {
    }

    override fun onConvStatusChanged(list: java.util.ArrayList<AIMConversation>?) {
    }

    override fun onConvTopChanged(list: java.util.ArrayList<AIMConversation>?) {
    }

    /**
     * Unlike the other callbacks, a typing event arrives for one conversation id with a command
     * and content, not as a list of conversations.
     */
    override fun onConvTypingEvent(cid: String?, command: AIMConvTypingCommand?, content: AIMConvTypingMessageContent?) {

    }

    override fun onConvUTagsChanged(list: java.util.ArrayList<AIMConversation>?) {
    }

    override fun onConvUnreadCountChanged(list: java.util.ArrayList<AIMConversation>?) {
    }

    override fun onConvUserExtensionChanged(list: java.util.ArrayList<AIMConversation>?) {
    }

}
