/*
 * Computes the next item for a pull-progress update from the session's previous item.
 */
package com.tmall.campus.ainote.offline

internal class UpdatePullProgressTransform(
    private val sessionId: String,
    private val current: Long,
    private val total: Long,
    private val durationMs: Long,
) : (OfflineSyncItem?) -> OfflineSyncItem {
    override fun invoke(previous: OfflineSyncItem?): OfflineSyncItem {
        // An item whose note is already created is left unchanged; a paused item stays paused.
        if (previous != null && previous.stage == OfflineSyncStage.NOTE_CREATED) return previous
        // Example: a previous PAUSED item at 40/100 with progress 84/100 gives PAUSED 84/100,
        // while a null or any other remaining stage gives PULLING.
        val stage = if (previous?.stage == OfflineSyncStage.PAUSED) OfflineSyncStage.PAUSED else OfflineSyncStage.PULLING
        return OfflineSyncItem(sessionId, stage, current, total, durationMs)
    }
}
