/*
 * Snapshot of whether sync is running and its per-session items, plus a compact diagnostic string.
 */
package com.tmall.campus.ainote.offline

data class OfflineSyncState(
    val running: Boolean = false,
    val items: List<OfflineSyncItem> = emptyList(),
)

/**
 * One-line summary of the sync items, e.g.
 *  "202604201230:PULLING:84/100,202604211200:SYNC_FAILED:0/50".
 * Returns "empty" when the list is empty.
 */
fun List<OfflineSyncItem>.diagSummary(): String = if (isEmpty()) {
    "empty"
} else {
    // Entries are joined by commas with no trailing separator.
    joinToString(",") { "${it.sessionId}:${it.stage}:${it.position}/${it.fileSize}" }
}
