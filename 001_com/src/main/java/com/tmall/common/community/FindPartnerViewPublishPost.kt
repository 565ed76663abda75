/*
 * Opens the publish-post page with publishTabIndex set to the string "1", started from the view's
 * context.
 */
package com.tmall.common.community

import com.didi.drouter.api.DRouter

internal class FindPartnerViewPublishPost(
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        DRouter.build("/publish/post").putExtra("publishTabIndex", "1").start(view.context)
    }
}
