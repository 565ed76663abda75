/*
 * Maps the realtime channel's holding flag onto offline sync: while held, pulling is marked
 * paused, and on release control passes to the manager's release handling.
 */
package com.tmall.campus.ainote.offline

import tmall.campus.and.cliprecorder.ClipSyncChannel

// Listen for realtime record; pause/resume with holding state
internal suspend fun observeRealtimeHolding() {
    ClipSyncChannel.realtimeHolding.collect { held ->
        if (held) OfflineSyncManager.markPulling(OfflineSyncStage.PAUSED)
        else OfflineSyncManager.onChannelReleased()
    }
}
