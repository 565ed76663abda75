/*
 * Opens the flower-sending dialog for the current post, passing the post id and its author's id;
 * it does nothing if either is null.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.dialog.SendFlowerDialog

/**
 * 笔记详情打开送花弹窗行为
 */
class PostMediaDetailSendFlowerAction(private val fragment: PostMediaDetailFragment) : () -> Unit {

    override fun invoke() {
        val type = FlowerBizType.DZ_POST.type
        val bizId = fragment.postInfo?.id ?: return
        val toUserId = fragment.postInfo?.user?.id ?: return
        // The dialog is shown on the fragment's child fragment manager with no tag.
        SendFlowerDialog.newInstance(type, bizId, toUserId).show(fragment.childFragmentManager, null)
    }
}
