/*
 * Resets offline sync by cancelling and awaiting the worker first, so no worker write lands after
 * the default state.
 */
package com.tmall.campus.ainote.offline

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

internal suspend fun clearOfflineSync(workerJob: Job?) {
    workerJob?.cancelAndJoin()
    OfflineSyncManager._state.value = OfflineSyncState()
}
