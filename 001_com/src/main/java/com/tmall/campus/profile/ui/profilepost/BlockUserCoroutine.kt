/*
 * Coroutine body that passes the viewed user's id and the "BLOCK" tag to the activity's black-user
 * view model.
 */
package com.tmall.campus.profile.ui.profilepost

import kotlinx.coroutines.CoroutineScope

class BlockUserCoroutine(private val activity: ProfilePostActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing runs when no id is set.
        activity.homepageHavanaId?.run {
            activity.blackUserViewModel.removeBlackUser(this, "BLOCK")
        }
    }
}
