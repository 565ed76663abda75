/*
 * On tap, sends a flower by passing the post id and author id to the view; if either is missing,
 * nothing happens.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.PostInfo

internal class FindPartnerViewFlowerGuideClickListener(
    private val data: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        data.id?.let {
            data.user?.id?.let { userId ->
                view.sendFlower(it, userId)
            }
        }
    }
}
