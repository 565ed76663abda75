/*
 * Checks BLE scan results for one session: only records named "~vTmallLock" are parsed. A device
 * whose advertised MAC equals the target is handed to the lock helper, and any exception while
 * parsing fails the session.
 */
package com.tmall.campus.doorlock

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log

import com.tmall.campus.doorlock.bluetooth.BluetoothHelper
import com.tmall.campus.doorlock.session.VocLockManager

/**
 * 封装callback会话，区分是哪个扫描的回调
 */
class VocScanCallback(
    private val lockHelper: VocLockHelperV2,
    private val macAddress: String?,
    private val sessionId: String
) : ScanCallback() {

    override fun onScanResult(callbackType: Int, result: ScanResult) {
        super.onScanResult(callbackType, result)
        try {
            val scanRecord = result.scanRecord ?: return
            Log.d(
                lockHelper.TAG,
                "onScanResult: deviceName: ${result.device.name} deviceId: ${result.device.address}"
            )
            val deviceId = result.device.address
            val deviceName = scanRecord.deviceName
            val manufacturerSpecificData = scanRecord.bytes
            // 检查广播数据是否为空
            if (manufacturerSpecificData == null || manufacturerSpecificData.isEmpty()) {
                return
            }
            // Unnamed records can't be matched by name, so they are skipped.
            if (deviceName == null) return
            when (deviceName) {
                "~vTmallLock" -> {
                    // VOC 锁
                    BluetoothHelper.byteArrayToHex(manufacturerSpecificData)?.uppercase()?.let { hex ->
                        val index = hex.indexOf("FF")
                        // Takes the 12 hex characters starting four after the first "FF"; e.g.
                        // "FF" at index 10 gives substring(14, 26). A record too short for that
                        // throws into the catch below.
                        val mac = BluetoothHelper.formatMacAddress(hex.substring(index + 4, index + 16))
                        // The target is uppercased before comparing.
                        if (mac == macAddress?.uppercase()) {
                            // 设备找到，通知lockHelper处理
                            lockHelper.onDeviceFound(sessionId, deviceId)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(lockHelper.TAG, "onScanResult: ${e.message}")
            // Any parsing error fails the session with UNKNOWN and the exception message.
            VocLockManager.failSession(sessionId, VOCError.UNKNOWN, e.message)
        }
    }
}
