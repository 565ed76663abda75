/*
 * Stores the tapped post in the shared FindPartnerView.ivMoreData, then runs the view's
 * loginVerify on it.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.PostInfo

internal class FindPartnerViewMoreClickListener(
    private val data: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        FindPartnerView.ivMoreData = data
        view.loginVerify(data)
    }
}
