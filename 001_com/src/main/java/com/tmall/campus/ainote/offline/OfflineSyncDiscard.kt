/*
 * Treats a user giving up on a failed offline item as a skip, and for an upload failure also drops
 * its pending-upload record and the local file.
 */
package com.tmall.campus.ainote.offline

import com.tmall.campus.logger.Logger
import java.io.File
import tmall.campus.and.cliprecorder.ClipLogger

 // 失败条目放弃：等价于跳过。已落盘未上传的那条顺手清掉文件与持久化。
internal fun discardOfflineItem(sn: String, sessionId: String, stage: OfflineSyncStage) {
    OfflineSyncStore.markSkipped(sn, sessionId)
    if (stage == OfflineSyncStage.UPLOAD_FAILED) {
        // The record is read before it is removed, because removal would lose its stored file
        // path.
        val rec = OfflineSyncStore.pendingUploads(sn).firstOrNull { it.sessionId == sessionId }
        OfflineSyncStore.removePendingUpload(sn, sessionId)
        // When no record matches or it has no path, the computed local file for the session is
        // deleted instead.
        OfflineSyncManager.discardLocal(rec?.filePath?.let { File(it) } ?: OfflineSyncManager.localFileOf(sn, sessionId))
    }
    Logger.i("OfflineSyncManager", "discard offline item: sessionId=$sessionId stage=$stage")
    ClipLogger.report("offline", "离线-用户放弃同步", "sessionId=$sessionId", "stage=$stage")
}
