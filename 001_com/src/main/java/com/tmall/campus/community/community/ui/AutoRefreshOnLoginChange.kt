/*
 * Triggers an auto refresh of the post fragment on logout or successful login; other login actions
 * are ignored.
 */
package com.tmall.campus.community.community.ui

import com.taobao.login4android.broadcast.LoginAction

internal fun autoRefreshOnLoginChange(action: LoginAction, fragment: LBSPostFragment) {
    if (action == LoginAction.NOTIFY_LOGOUT || action == LoginAction.NOTIFY_LOGIN_SUCCESS) {
        fragment.autoRefresh()
    }
}
