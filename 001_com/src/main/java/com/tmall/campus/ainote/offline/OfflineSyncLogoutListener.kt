/*
 * Login broadcast callback: only a logout action resets offline sync, while other actions and the
 * partial flag are ignored.
 */
package com.tmall.campus.ainote.offline

import com.taobao.login4android.broadcast.LoginAction

 // 退出登录时清空离线同步状态
internal object OfflineSyncLogoutListener : (LoginAction, Boolean) -> Unit {
    override fun invoke(action: LoginAction, partial: Boolean) {
        if (action == LoginAction.NOTIFY_LOGOUT) OfflineSyncManager.clear()
    }
}
