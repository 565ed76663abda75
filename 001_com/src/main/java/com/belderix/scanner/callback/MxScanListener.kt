/*
 * Callback that receives each scanned device, wrapped as an MxBluetoothDevice.
 */
package com.belderix.scanner.callback

import com.belderix.scanner.bean.MxBluetoothDevice

/**
 * 蓝牙扫描回调接口
 */
interface MxScanListener {
    fun onScanResultReceived(mxBluetoothDevice: MxBluetoothDevice)
}
