/*
 * Pull-progress callback for one session that forwards the byte counts and the estimated duration
 * to updatePullProgress.
 */
package com.tmall.campus.ainote.offline

internal class SyncOneOutcomeCallback(
    private val sessionId: String,
    private val estimatedDuration: Long,
) : (Long, Long) -> Unit {
    override fun invoke(current: Long, total: Long) =
        OfflineSyncManager.updatePullProgress(sessionId, current, total, estimatedDuration)
}
