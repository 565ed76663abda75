/*
 * Resumes pulling two seconds after the channel is released, unless realtime recording has begun
 * again in the meantime.
 */
package com.tmall.campus.ainote.offline

import kotlinx.coroutines.delay

internal suspend fun resumeAfterChannelRelease() {
    delay(2_000) // 通道释放后稍等再恢复拉取
    // 释放到下一次拉取之间存在时延窗口，期间可能又开始了新的实时录
    if (OfflineSyncManager.blockedByRealtimeRecording()) return
    OfflineSyncManager.markPulling(OfflineSyncStage.PULLING)
    OfflineSyncManager.startIfIdle()
}
