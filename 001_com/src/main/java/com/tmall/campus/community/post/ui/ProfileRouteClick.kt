/*
 * Opens the profile of the comment's refUser rather than its author; when refUser is null, the uid
 * extra is put as null.
 */
package com.tmall.campus.community.post.ui

import android.view.View
import com.didi.drouter.api.DRouter
import com.tmall.campus.ui.bean.PostInfo

private class ProfileRouteClick(
    private val comment: PostInfo.Comment,
    private val view: CommentItemView
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        DRouter.build("/user/profile")
            .putExtra("uid", comment.refUser?.id)
            .start(view.context)
    }
}
