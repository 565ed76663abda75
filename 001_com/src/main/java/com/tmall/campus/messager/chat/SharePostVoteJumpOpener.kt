/*
 * Opens the vote page of a shared post through the navigator service that DRouter supplies, using
 * the adapter's context.
 */
package com.tmall.campus.messager.chat

import android.net.Uri
import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.share.PostShareMessage

class SharePostVoteJumpOpener(
    private val post: PostShareMessage,
    private val chatAdapter: ChatAdapter
) : Function0<Unit> {
    override fun invoke() {
        // Each safe call can stop the open: no vote, no vote URL or no navigator service means
        // invoke does nothing.
        post.postVote?.jumpUrl?.let {
            DRouter.build(INavigator::class.java).service?.openPage(
                chatAdapter.context, Uri.parse(it)
            )
        }
    }
}
