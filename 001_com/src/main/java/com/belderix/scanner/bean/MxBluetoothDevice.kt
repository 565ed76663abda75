/*
 * Wraps one scan result together with the scan type that produced it and an optional UUID and
 * parsed data map. It exposes the device, its address and a display name.
 */
package com.belderix.scanner.bean

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.support.v18.scanner.ScanResult
import com.belderix.scanner.callback.MxScanType

/**
 * 封装扫描结果对象
 */
class MxBluetoothDevice internal constructor(
    val scanType: MxScanType,
    val scanResult: ScanResult,
    val uuid: String? = null,
    val dataMap: Map<String, Any?>? = null
) {
    /**
     * 获取对应的蓝牙设备的 Mac 地址
     */
    val address: String
        get() = scanResult.device.address ?: ""

    /**
     * 获取对应的蓝牙设备
     */
    val device: BluetoothDevice
        get() = scanResult.device

    /**
     * 获取对应的蓝牙设备名称
     */
    @get:SuppressLint("MissingPermission")
    val name: String? get() {
        // The name in the advertised scan record is preferred. The BluetoothDevice name is used
        // only when the record or its name is null.
        scanResult.scanRecord?.let { scanRecord ->
            scanRecord.deviceName?.let {
                return it
            }
        }
        return scanResult.device.name
    }

}
