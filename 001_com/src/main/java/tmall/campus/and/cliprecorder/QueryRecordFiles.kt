/*
 * Returns UteClipManager.listRecordFiles's result, null included, without first checking the
 * connection.
 */
package tmall.campus.and.cliprecorder

import tmall.campus.and.cliprecorder.bean.ClipRecordFile

/**
 * 查询设备端录音文件列表。
 */
suspend fun queryRecordFiles(): List<ClipRecordFile>? {
    return UteClipManager.listRecordFiles()
}
