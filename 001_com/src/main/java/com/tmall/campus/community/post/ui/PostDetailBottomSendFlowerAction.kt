package com.tmall.campus.community.post.ui

import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.dialog.SendFlowerDialog

/**
 * Opens the flower dialog for a post, tagged with the DZ_POST business type.
 */
internal class PostDetailBottomSendFlowerAction(
    private val id: String,
    private val havanaId: String,
    private val fragment: PostDetailBottomFragment
) : () -> Unit {
    override fun invoke() {
        // A null tag means repeated calls add dialogs without replacing an earlier one.
        SendFlowerDialog.newInstance(FlowerBizType.DZ_POST.type, id, havanaId).show(
            fragment.childFragmentManager,
            null
        )
    }

}
