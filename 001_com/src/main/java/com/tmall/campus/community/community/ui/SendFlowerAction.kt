/*
 * Callback that opens the send-flower dialog for a post, shown through the fragment's child
 * fragment manager.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.dialog.SendFlowerDialog

internal class SendFlowerAction(
    private val id: String?,
    private val havanaId: String?,
    private val fragment: LBSPostFragment
) : () -> Unit {
    override fun invoke() {
        showSendFlowerDialog()
    }

    private fun showSendFlowerDialog() {
        // If either id or havanaId is null, the elvis return exits before any dialog is created.
        SendFlowerDialog.newInstance(FlowerBizType.DZ_POST.type, id ?: return, havanaId ?: return).show(
            fragment.childFragmentManager,
            null
        )
    }
}
