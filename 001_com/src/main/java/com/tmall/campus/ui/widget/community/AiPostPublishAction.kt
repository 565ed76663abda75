/*
 * Opens the post publishing page in AI mode and marks it as requiring login.
 */
package com.tmall.campus.ui.widget.community

import com.tmall.campus.route.Router
import com.tmall.campus.ui.bean.PostInfo

internal class AiPostPublishAction(
    private val postInfo: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        Router.build("/publish/post")
            .withExtra("postType", "AI")
            .withExtra("loginRequired", true)
            .apply {
                // The category id is attached only when aiCategory parses as a Long, so "12" adds
                // 12 and "abc" adds nothing.
                postInfo.aiCategory?.toLongOrNull()?.let {
                    withExtra("aiCategoryId", it)
                }
            }.navigate(view.context)
    }
}
