package com.tmall.campus.community.post.ui

import com.taobao.login4android.broadcast.LoginAction

/** Refreshes the page when the user logs in or out. */
internal class LoginActionHandler(
    private val action: LoginAction?,
    private val activity: PostDetailActivity
) {
    suspend operator fun invoke() {
        // Other login actions and null are ignored. Only a logout or a successful login triggers
        // the pull-to-refresh.
        if (action == LoginAction.NOTIFY_LOGOUT || action == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            activity.refreshLayout.autoRefresh()
        }
    }
}
