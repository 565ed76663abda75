/*
 * Coroutine body that calls the activity's refresh and ignores the given scope.
 */
package com.tmall.campus.profile.ui.profilepost

import kotlinx.coroutines.CoroutineScope

class RefreshProfileAction(private val activity: ProfilePostActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.refresh()
    }
}
