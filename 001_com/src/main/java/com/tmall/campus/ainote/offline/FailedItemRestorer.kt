/*
 * Supplies the item for a failed session: an existing item is returned unchanged, and otherwise a
 * new one is built at the given stage with zero progress.
 */
package com.tmall.campus.ainote.offline

internal class FailedItemRestorer(
    private val sessionId: String,
    private val stage: OfflineSyncStage,
    private val total: Long,
    private val durationMs: Long,
) : (OfflineSyncItem?) -> OfflineSyncItem {

    override fun invoke(existing: OfflineSyncItem?): OfflineSyncItem = existing ?: OfflineSyncItem(
        sessionId = sessionId, stage = stage, position = 0L, fileSize = total,
        durationMs = durationMs,
        startedAtMs = OfflineSyncManager.startedAtMsOf(sessionId) ?: System.currentTimeMillis(),
    )
}
