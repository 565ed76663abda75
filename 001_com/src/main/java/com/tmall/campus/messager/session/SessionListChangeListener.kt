package com.tmall.campus.messager.session

import com.alibaba.dingpaas.aim.AIMConvListListener
import com.alibaba.dingpaas.aim.AIMConversation

/**
 * Refreshed conversations replace the rows already shown for their cids in place; the add path
 * then adds only cids not shown yet.
 */
class SessionListChangeListener(private val viewModel: BaseSessionViewModel) : AIMConvListListener {

    override fun onAddedConversations(convs: ArrayList<AIMConversation>?) {
        viewModel.addSessions(convs)
    }

    override fun onRemovedConversations(cids: ArrayList<String>?) {
        viewModel.removeSessions(cids)
    }

    override fun onRefreshedConversations(convs: ArrayList<AIMConversation>?) {
        viewModel.updateTargetSession(convs)
        viewModel.addSessions(convs)
    }
}
