/*
 * Runs sync rounds until no restart is pending, then clears the running flag and the published
 * state. After the first runSync, each true-to-false swap of restartPending triggers one more
 * round. This folds requests made during a round into a single rerun.
 */
package com.tmall.campus.ainote.offline

import com.tmall.campus.logger.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update
import tmall.campus.and.cliprecorder.ClipLogger

@Suppress("TooGenericExceptionCaught")
internal suspend fun startIfIdleBody() {
    try {
        try {
            OfflineSyncManager.runSync()
            // compareAndSet consumes the flag atomically, so two requests during one round yield
            // only one extra round.
            while (OfflineSyncManager.restartPending.compareAndSet(true, false)) {
                OfflineSyncManager.runSync()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, and the finally block still resets
            // running.
            throw e
        } catch (e: Throwable) {
            // A failed round is reported, not rethrown.
            Logger.e("OfflineSyncManager", "sync round error: ${e.message}")
            ClipLogger.reportError("offline", "离线-文件同步异常", "error=${e.message ?: ""}")
        }
    } finally {
        OfflineSyncManager.running.set(false)
        OfflineSyncManager._state.update { it.copy(running = false) }
    }
    // A request that arrived after we drained its checks must not be dropped.
    if (OfflineSyncManager.restartPending.get()) OfflineSyncManager.startIfIdle()
}
