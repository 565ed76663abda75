/*
 * Restarts offline sync once the device stops recording, reacting only to a change from recording
 * to not recording.
 */
package com.tmall.campus.ainote.offline

import com.tmall.campus.logger.Logger
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.UteClipManager

// Retry after device finishes recording
internal suspend fun observeDeviceRecording() {
    // Seeded with the current value so the first emission is not seen as a change: a
    // true-then-false sequence triggers once, and false-then-false never triggers.
    var last = UteClipManager.deviceRecordingFlow.value
    UteClipManager.deviceRecordingFlow.collect { recording ->
        if (last && !recording) {
            Logger.d("OfflineSyncManager", "device record finished, resume offline sync")
            ClipLogger.report("offline", "离线-设备停录后补跑")
            OfflineSyncManager.startIfIdle()
        }
        last = recording
    }
}
