package com.tmall.campus.messager.session

import com.alibaba.dingpaas.aim.AIMConvListListener
import com.alibaba.dingpaas.aim.AIMConversation

/**
 * Refreshed conversations take the add path, which skips cids already shown rather than replacing
 * them.
 */
class SessionListChangeListener(private val viewModel: BaseSessionViewModel) : AIMConvListListener {

    override fun onAddedConversations(convs: ArrayList<AIMConversation>?) {
        viewModel.addSessions(convs)
    }

    override fun onRemovedConversations(cids: ArrayList<String>?) {
        viewModel.removeSessions(cids)
    }

    override fun onRefreshedConversations(convs: ArrayList<AIMConversation>?) {
        viewModel.addSessions(convs)
    }
}
