/*
 * Returns UteClipManager.getDeviceInfo's result, null included, without first checking the
 * connection.
 */
package tmall.campus.and.cliprecorder

import tmall.campus.and.cliprecorder.bean.ClipDeviceInfo

/**
 * 查询当前已连接手表的设备信息。
 */
suspend fun queryDeviceInfo(): ClipDeviceInfo? {
    return UteClipManager.getDeviceInfo()
}
