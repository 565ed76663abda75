/*
 * Handles only type 264 battery notifications: it maps the BatteryInfo payload, logs it, warns on
 * low battery and publishes it to UteClipManager._batteryFlow.
 */
package tmall.campus.and.cliprecorder

import com.tmall.campus.logger.Logger
import com.yc.nadalsdk.bean.BatteryInfo
import com.yc.nadalsdk.bean.Notify

internal object BatteryNotifyHandler : (Notify) -> Unit {

    override fun invoke(p1: Notify) {
        when (p1.type) {
            // 电量通知
            264 -> {
                val info = (p1.data as? BatteryInfo)?.let(UteClipManager::toClipBatteryInfo)
                // 记录设备上报的电量
                Logger.d("UteWatchManager", "device battery report percents=${info?.percents} charging=${info?.isCharging}")
                // 低电量时上报告警
                if (info?.lowBatteryAlert == true) {
                    ClipLogger.reportWarn("state", "电量-低电告警", "percents=${info.percents}", "charging=${info.isCharging}")
                }
                // A payload that is not BatteryInfo, or that maps to null, leaves the flow's last
                // value unchanged.
                info?.let { UteClipManager._batteryFlow.value = it }
            }

            else -> Unit
        }
    }
}
