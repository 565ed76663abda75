/*
 * Marks every session that realtime recording has consumed as skipped under the bound device, so
 * offline sync treats it like a user skip.
 */
package com.tmall.campus.ainote.offline

import com.tmall.campus.ainote.device.BoundDeviceStore
import com.tmall.campus.logger.Logger
import tmall.campus.and.cliprecorder.ClipSyncChannel

// Mark realtime-consumed sessions as skipped
internal suspend fun observeRealtimeConsumed() {
    ClipSyncChannel.consumedByRealtime.collect { sessionId ->
        val sn = BoundDeviceStore.get()?.sn ?: return@collect
        OfflineSyncStore.markSkipped(sn, sessionId)
        Logger.d("OfflineSyncManager", "skip realtime-consumed session: $sessionId")
    }
}
