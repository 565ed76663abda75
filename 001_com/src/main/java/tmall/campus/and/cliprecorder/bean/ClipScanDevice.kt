/*
 * Describes a device found by a scan. Only address is required; the other fields default to null
 * or zero, so a default device is not bound by isBound.
 */
package tmall.campus.and.cliprecorder.bean

import androidx.annotation.Keep

@Keep
data class ClipScanDevice(
    val name: String?,
    val address: String,
    val sn: String? = null,          // 设备 SN
    val firmwareVersion: String? = null,  // 固件版本
    val projectCode: String? = null, // 项目代号
    val manufacturerId: Int = 0,     // 厂商 ID
    val bindStatus: Int = 0,         // 绑定状态，1=已绑定
    val protocolVersion: Int = 0,    // 协议版本号
)
