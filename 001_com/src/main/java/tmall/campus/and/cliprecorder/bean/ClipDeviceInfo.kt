/*
 * Carries a device's system version, protocol version, serial number, model and MAC as plain
 * non-null strings.
 */
package tmall.campus.and.cliprecorder.bean

import androidx.annotation.Keep

@Keep
data class ClipDeviceInfo(
    val systemVersion: String,    // 系统版本号
    val serialNumber: String,     // 设备SN
    val model: String,            // 设备型号
    val mac: String,              // 设备MAC地址
    val protocolVersion: String   // 当前设备协议版本
)
