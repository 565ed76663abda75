/*
 * Handles buying a post's paid content. A user who is not logged in is sent to login. Posts
 * missing ids, a fragment manager or any paid-content field are skipped. Otherwise a confirm
 * dialog opens.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.PostInfo

suspend fun FindPartnerView.confirmUnpurchasedPurchase(post: PostInfo) {
    if (userCenter?.isLogin() != true) {
        userCenter?.startLogin()
        return
    }

    val postId = post.id ?: return
    val postUserId = post.user?.id ?: return

    val fm = supportFragmentManager ?: return

    post.paidContent?.let { content ->
        if (content.itemName.isNullOrBlank() || content.paidCount.isNullOrBlank() || content.pointAmount.isNullOrBlank()) {
            return
        }
        provider?.confirmPurchaseDialog(
            fm,
            postUserId,
            postId,
            content.itemName.orEmpty(),
            content.paidCount.orEmpty(),
            content.pointAmount.orEmpty()
        ) { postInfo ->
            post.paidContent = postInfo.paidContent
            // The paid content returned by the confirmation replaces the post's own before the
            // purchased state is handled.
            purchasedNotDownload(post)
        }

    }

}
