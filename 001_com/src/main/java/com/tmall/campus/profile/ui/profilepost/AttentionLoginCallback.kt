/*
 * Continues the activity's flow after a login attempt, and does nothing when the login failed.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil

import kotlinx.coroutines.CoroutineScope

class AttentionLoginCallback(
    private val result: Boolean,
    private val activity: ProfilePostActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!result) return
        val uid = UserCenter.getUID()
        // The viewer is on their own homepage, so the page only reloads; otherwise the pending
        // type, if any, is handled.
        if (DecryptUtil.encryptUserId(uid) == activity.homepageHavanaId) {
            activity.autoRefresh()
        } else {
            activity.type?.run {
                activity.handleBiz(this)
            }
        }
        // The flag is cleared first so that this extra reload runs only once.
        if (activity.isAttentionLogin) {
            activity.isAttentionLogin = false
            activity.autoRefresh()
        }
    }
}
