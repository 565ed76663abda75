/*
 * Forwards the theme link to the view's special-link callback. Vote topic detail links first get
 * firstPostId appended, so ".../votetopic/detail?a=1" becomes
 * ".../votetopic/detail?a=1&firstPostId=<id>".
 */
package com.tmall.common.community

import android.net.Uri

import com.tmall.campus.ui.bean.PostInfo

internal class FindPartnerViewSpecialLinkClickListener(
    private val data: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        var linkUrl = data.themeInfo?.linkUrl
        if (linkUrl?.contains("/votetopic/detail") == true) {
            linkUrl = Uri.parse(linkUrl).buildUpon()
                .appendQueryParameter("firstPostId", data.id).toString()
        }
        // A missing theme or link means no callback.
        if (null != linkUrl) {
            view.onSpecialLinkClickListener?.invoke(linkUrl)
        }
    }
}
