/*
 * States for the bind-device screen, from the device-type list through scanning to found, not
 * found, connecting or error. Every state after the list carries the chosen device type.
 */
package com.tmall.campus.ainote.device

import com.tmall.campus.ainote.bean.FoundDevice
import com.tmall.campus.ainote.bean.SupportDeviceTypeInfo

sealed class BindDeviceUiState {
    object Empty : BindDeviceUiState()
    data class DeviceTypes(val devices: List<SupportDeviceTypeInfo>) : BindDeviceUiState()
    data class Scanning(val deviceType: SupportDeviceTypeInfo) : BindDeviceUiState()
    data class Found(
        val deviceType: SupportDeviceTypeInfo,
        val devices: List<FoundDevice>
    ) : BindDeviceUiState()
    data class NotFound(val deviceType: SupportDeviceTypeInfo) : BindDeviceUiState()
    data class Connecting(
        val deviceType: SupportDeviceTypeInfo,
        val found: FoundDevice
    ) : BindDeviceUiState()
    /**
     * The message may be null.
     */
    data class Error(
        val message: String?
    ) : BindDeviceUiState()
}
