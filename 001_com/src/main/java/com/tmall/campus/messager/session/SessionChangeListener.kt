/*
 * Sends all twelve overridden conversation change callbacks to viewModel.updateTargetSession with
 * the same list. Status, last-message, unread, draft, pin and the other changes therefore all take
 * one refresh path. The nullable list is passed through unchanged, so updateTargetSession handles
 * the null case. Callbacks not overridden here keep SimpleConvChangeListener's behaviour, and each
 * listener is bound to the single view model given at construction.
 */
package com.tmall.campus.messager.session

import com.alibaba.dingpaas.aim.AIMConversation

class SessionChangeListener(private val viewModel: BaseSessionViewModel) : SimpleConvChangeListener() {

    override fun onConvStatusChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvLastMessageChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvBizTypeChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvUnreadCountChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvExtensionChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvLocalExtensionChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvUserExtensionChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvNotificationChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvTopChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvDraftChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvClearMessage(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)

    override fun onConvUTagsChanged(convs: ArrayList<AIMConversation>?) = viewModel.updateTargetSession(convs)
}
