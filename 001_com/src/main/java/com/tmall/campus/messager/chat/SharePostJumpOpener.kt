/*
 * Opens a shared post's jump URL through the navigator service that DRouter supplies, using the
 * adapter's context as the starting context.
 */
package com.tmall.campus.messager.chat

import android.net.Uri
import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.share.PostShareMessage

class SharePostJumpOpener(
    private val post: PostShareMessage,
    private val chatAdapter: ChatAdapter
) : Function0<Unit> {
    override fun invoke() {
        // Nothing is opened when the post has no jump URL, or when DRouter returns no navigator
        // service.
        post.jumpUrl?.let {
            DRouter.build(INavigator::class.java).service?.openPage(
                chatAdapter.context, Uri.parse(it)
            )
        }
    }
}
