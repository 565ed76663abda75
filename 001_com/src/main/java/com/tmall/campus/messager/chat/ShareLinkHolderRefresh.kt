/*
 * Click action for a shared link that opens its jump URL through the navigator service, without
 * logging.
 */
package com.tmall.campus.messager.chat

import android.net.Uri
import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.share.LinkShareMessage

class ShareLinkHolderRefresh(
    private val link: LinkShareMessage,
    private val adapter: ChatAdapter
) : () -> Unit {
    override fun invoke() {
        // Nothing happens for a null jumpUrl; with no navigator service registered, the ?. call
        // also skips navigation.
        if (link.jumpUrl == null) return
        DRouter.build(INavigator::class.java)
            .service
            ?.openPage(adapter.context, Uri.parse(link.jumpUrl))
    }
}
