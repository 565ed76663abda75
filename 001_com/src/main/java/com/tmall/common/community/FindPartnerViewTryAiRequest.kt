/*
 * Opens the publish-post page in AI mode with loginRequired true. It adds aiCategoryId only when
 * aiCategory parses as a Long: "42" adds 42, while null or "abc" adds nothing.
 */
package com.tmall.common.community

import com.didi.drouter.api.DRouter
import com.tmall.campus.ui.bean.PostInfo

internal class FindPartnerViewTryAiRequest(
    private val data: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        val request = DRouter.build("/publish/post")
            .putExtra("postType", "AI")
            .putExtra("loginRequired", true)
        if (null != data.aiCategory?.toLongOrNull()) {
            request.putExtra("aiCategoryId", data.aiCategory?.toLongOrNull())
        }
        request.start(view.context)
    }
}
