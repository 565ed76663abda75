/*
 * Returns UteClipManager.getBatteryInfo's result, null included, without first checking the
 * connection.
 */
package tmall.campus.and.cliprecorder

import tmall.campus.and.cliprecorder.bean.ClipBatteryInfo

/**
 * 查询手表电池信息。
 */
suspend fun queryBattery(): ClipBatteryInfo? {
    return UteClipManager.getBatteryInfo()
}
