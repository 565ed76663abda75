/*
 * Opens the AI category bottom sheet for a post, with the sheet's publish button routed to
 * AiPostPublishAction.
 */
package com.tmall.campus.ui.widget.community

import com.alibaba.fastjson.JSON
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.widget.dialog.AiPostBottomDialog

internal class AiCategoryDialogAction(
    private val postInfo: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        // If aiCategory is missing or not a number, or parsing yields null, the action returns
        // without building a dialog.
        val info = postInfo.let {
            JSON.parseObject(it.aiCategory?.toLongOrNull()
                ?.let(FindPartnerView.getViewProvider(view)::getCategoryJson)
            , AICategoryInfo::class.java) ?: return
        }
        val dialog = AiPostBottomDialog(info.icon, info.name, info.floatingText)
        dialog.setOnPublishListener(AiPostPublishAction(postInfo, view))
        // Without a fragment manager, the dialog is built but never shown.
        FindPartnerView.getFragmentManagerOf(view)?.let {
            dialog.show(it, "AiPostBottomDialog")
        }
    }
}
