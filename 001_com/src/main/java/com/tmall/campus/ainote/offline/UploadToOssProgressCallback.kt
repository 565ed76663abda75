/*
 * Reports OSS upload progress by passing a fresh item for the session to updateItem.
 */
package com.tmall.campus.ainote.offline

/** Progress callback for the OSS upload; marks the item as UPLOADING with the transferred bytes. */
internal class UploadToOssProgressCallback(
    private val sessionId: String,
    private val durationMs: Long,
) : (Long, Long) -> Unit {
    /**
     * Each call builds an UPLOADING item whatever the session's current stage is.
     */
    override fun invoke(current: Long, total: Long) =
        OfflineSyncManager.updateItem(OfflineSyncItem(sessionId, OfflineSyncStage.UPLOADING, current, total, durationMs))
}
