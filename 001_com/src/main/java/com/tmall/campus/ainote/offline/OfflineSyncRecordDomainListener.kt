/*
 * Callback for record-domain readiness that starts offline sync when it is idle.
 */
package com.tmall.campus.ainote.offline

import com.tmall.campus.logger.Logger
import tmall.campus.and.cliprecorder.ClipLogger

// Resume after record domain is ready
internal object OfflineSyncRecordDomainListener : (Boolean) -> Unit {
    override fun invoke(ready: Boolean) {
        // A not-ready signal does nothing, because a later ready signal will trigger the resume.
        if (!ready) return
        Logger.d("OfflineSyncManager", "record domain ready, resume offline sync")
        ClipLogger.report("offline", "离线-录音域就绪后补跑")
        OfflineSyncManager.startIfIdle()
    }
}
