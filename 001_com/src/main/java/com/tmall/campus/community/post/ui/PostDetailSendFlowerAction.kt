package com.tmall.campus.community.post.ui

import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.dialog.SendFlowerDialog

internal class PostDetailSendFlowerAction(
    private val id: String?,
    private val havanaId: String?,
    private val activity: PostDetailActivity
) : () -> Unit {
    override fun invoke() {
        // The dialog is always opened with the DZ_POST business type, and either id may be null.
        val dialog = SendFlowerDialog.newInstance(FlowerBizType.DZ_POST.type, id ?: return, havanaId ?: return)
        dialog.show(activity.supportFragmentManager, null)
    }
}
