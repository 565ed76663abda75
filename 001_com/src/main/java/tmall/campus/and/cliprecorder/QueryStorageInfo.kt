/*
 * Returns UteClipManager.getStorageInfo's result, null included, without first checking the
 * connection.
 */
package tmall.campus.and.cliprecorder

import tmall.campus.and.cliprecorder.bean.ClipStorageInfo

/**
 * 查询手表存储信息。
 */
suspend fun queryStorageInfo(): ClipStorageInfo? {
    return UteClipManager.getStorageInfo()
}
