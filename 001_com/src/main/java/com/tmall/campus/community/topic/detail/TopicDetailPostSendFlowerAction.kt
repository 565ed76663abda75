/*
 * Opens the send-flower dialog for a post, hosted in the fragment's child fragment manager.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.dialog.SendFlowerDialog

class TopicDetailPostSendFlowerAction(
    private val id: String?,
    private val havanaId: String?,
    private val fragment: TopicDetailPostFragment
) : () -> Unit {
    override fun invoke() {
        // Either id being null returns before the dialog is created or shown.
        SendFlowerDialog.newInstance(
            FlowerBizType.DZ_POST.type,
            id ?: return,
            havanaId ?: return
        ).show(fragment.childFragmentManager, null)
    }
}
