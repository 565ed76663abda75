/*
 * Stages a sync item can be in, from pulling through note creation.
 */
package com.tmall.campus.ainote.offline

enum class OfflineSyncStage {
    PULLING,
    UPLOADING,
    PAUSED,
    SYNC_FAILED,
    UPLOAD_FAILED,
    NOTE_CREATED,
}
