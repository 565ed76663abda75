/*
 * Coroutine body that asks the activity to refresh its currently shown fragment and ignores the
 * given scope.
 */
package com.tmall.campus.profile.ui.profilepost

import kotlinx.coroutines.CoroutineScope

class RefreshCurrentFragmentAction(private val activity: ProfilePostActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.refreshCurrentFragment()
    }
}
