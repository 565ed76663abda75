package tmall.campus.and.cliprecorder.bean

import androidx.annotation.Keep

/** Battery state of the clip: percent, the device's level value, charging and low-battery flags. */
@Keep
data class ClipBatteryInfo(
    val percents: Int,
    val batteryLevelEnum: Int = 0,
    val isCharging: Boolean = false,
    val lowBattery: Boolean = false,
) {
    /** The device raised its low-battery alert. */
    val lowBatteryAlert: Boolean get() = lowBattery
}
