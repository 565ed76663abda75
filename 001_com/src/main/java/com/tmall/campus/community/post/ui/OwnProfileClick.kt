/*
 * Opens the user profile route on click, leaving out the uid extra when the info marks the user as
 * oneself.
 */
package com.tmall.campus.community.post.ui

import com.didi.drouter.api.DRouter
import com.tmall.campus.ui.bean.PostUserInfo

private class OwnProfileClick(
    private val info: PostUserInfo,
    private val view: CommentItemView
) : Function0<Unit> {
    override fun invoke() {
        // toBooleanStrictOrNull accepts only exactly "true", so null, "True" or "1" take the else
        // branch and open the profile with a uid.
        if (info.isOneself?.toBooleanStrictOrNull() == true) {
            DRouter.build("/user/profile").start(view.context)
        } else {
            DRouter.build("/user/profile")
                .putExtra("uid", info.id)
                .start(view.context)
        }
    }
}
