/*
 * Opens the post publishing page on tab index 1, which is passed as a string extra.
 */
package com.tmall.campus.ui.widget.community

import com.tmall.campus.route.Router

internal class PublishTabAction(
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        Router.build("/publish/post")
            .withExtra("publishTabIndex", "1")
            .navigate(view.context)
    }
}
