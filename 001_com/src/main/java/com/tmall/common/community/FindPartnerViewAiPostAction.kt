/*
 * Runs when a post's AI-post entry is tapped. It looks up the post's AI category JSON through the
 * view's provider and parses it into AICategoryInfo. It then shows a bottom dialog whose try-AI
 * button runs FindPartnerViewTryAiRequest.
 */
package com.tmall.common.community

import com.alibaba.fastjson.JSON
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.widget.community.AICategoryInfo
import com.tmall.campus.ui.widget.dialog.AiPostBottomDialog

internal class FindPartnerViewAiPostAction(private val data: PostInfo, private val view: FindPartnerView) : () -> Unit {
    override fun invoke() {
        // If aiCategory is null or not numeric, such as "abc", it returns before asking the
        // provider.
        val json = view.provider?.getAIPostCategory(data.aiCategory?.toLongOrNull() ?: return)
        val categoryInfo = JSON.parseObject(json, AICategoryInfo::class.java) ?: return
        val dialog = AiPostBottomDialog.newInstance(categoryInfo.icon, categoryInfo.name, categoryInfo.floatingText)
        dialog.setOnTryAiClickListener(FindPartnerViewTryAiRequest(data, view))
        // The dialog is shown only when the view has a fragment manager.
        view.supportFragmentManager?.let {
            dialog.show(it, "AiPostBottomDialog")
        }
    }
}
