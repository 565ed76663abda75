/*
 * Gates and runs Bluetooth scans for clip devices. checkScanPrecondition and isScanReadySilently
 * both test the location service, then location permission, then Bluetooth. Only
 * checkScanPrecondition can ask for permission, and it does so through ensureLocationReady.
 * scanForSn and scan both call UteClipManager.scanClipDevicesOnce and copy each device into a
 * FoundDevice. scanForSn runs the silent readiness check itself, but scan runs no check, so
 * callers must check before calling scan.
 */
package com.tmall.campus.ainote.device

import android.Manifest
import com.tmall.campus.ainote.bean.FoundDevice
import com.tmall.campus.logger.Logger
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.kv.KVPreferences
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.UteClipManager
import tmall.campus.and.cliprecorder.bean.isBound

/**
 * 扫描设备时前置的两道校验：
 *  1. 定位权限（[RTPermissions]，定位服务未开启也视为拒绝）
 *  2. 蓝牙开关（[UteClipManager.isBluetoothEnable]）
 */
object DeviceScanner {

    /**
     * The result of checkScanPrecondition, which names the first check that failed so callers can
     * tell the user which setting to fix.
     */
    sealed class ScanPrecondition {
        object Ready : ScanPrecondition()

        /** 定位权限未授予，或系统定位服务未开启。 */
        object LocationDenied : ScanPrecondition()

        object BluetoothDisabled : ScanPrecondition()
    }

    /**
     * 依次校验前置条件，全部通过才返回 [ScanPrecondition.Ready]。
     */
    suspend fun checkScanPrecondition(): ScanPrecondition {
        // Location is checked before Bluetooth, so when both are off the result is LocationDenied
        // and the Bluetooth state is never read.
        if (!ensureLocationReady()) {
            Logger.w(TAG, "precondition failed: location service off or permission denied")
            ClipLogger.reportWarn("scan", "扫描-前置校验失败", "原因=定位服务未开启或定位权限被拒")
            return ScanPrecondition.LocationDenied
        }
        if (!UteClipManager.isBluetoothEnable()) {
            Logger.w(TAG, "precondition failed: bluetooth disabled")
            ClipLogger.reportWarn("scan", "扫描-前置校验失败", "原因=蓝牙未开启")
            return ScanPrecondition.BluetoothDisabled
        }
        return ScanPrecondition.Ready
    }

    /**
     * 定位就绪判定：定位服务关闭视为不满足；权限已授予返回 true；
     * 权限未授予且未被标记为拒绝时发起权限申请。
     */
    suspend fun ensureLocationReady(): Boolean {
        val context = AppInfo.appContext
        if (!DeviceUtils.isLocationEnabled(context)) {
            return false
        }
        if (RTPermissions.checkPermission(context, LOCATION_PERMISSIONS)) {
            return true
        }
        // KV 中该权限已被标记时不再发起申请，直接视为不满足。
        if (KVPreferences.get(Manifest.permission.ACCESS_FINE_LOCATION, false)) {
            return false
        }
        // This is the only path that can show a system prompt. A disabled location service or an
        // already-flagged denial returns false before it is reached.
        return RTPermissions.requestLocation()
    }

    /**
     * 静默就绪判定：定位（服务+权限）与蓝牙**都满足才返回 true**，不发起任何权限申请。
     */
    suspend fun isScanReadySilently(): Boolean {
        val context = AppInfo.appContext
        if (!DeviceUtils.isLocationEnabled(context)) {
            ClipLogger.reportWarn("scan", "扫描-静默前置不满足", "原因=定位服务未开启")
            return false
        }
        if (!RTPermissions.checkPermission(context, LOCATION_PERMISSIONS)) {
            ClipLogger.reportWarn("scan", "扫描-静默前置不满足", "原因=定位权限未授予")
            return false
        }
        val btOk = UteClipManager.isBluetoothEnable()
        if (!btOk) {
            ClipLogger.reportWarn("scan", "扫描-静默前置不满足", "原因=蓝牙未开启")
        }
        return btOk
    }

    /**
     * 按 SN 定向扫描：扫到匹配设备即停止扫描，不等满窗。
     * SN 为空、前置不满足、扫空/超时时返回 null。
     */
    suspend fun scanForSn(
        sn: String,
        timeoutMs: Long,
    ): FoundDevice? {
        if (sn.isBlank()) return null
        // The silent check is used, so a directed scan never triggers a permission request and
        // returns null whenever any condition is unmet.
        if (!isScanReadySilently()) return null
        val result =
            UteClipManager.scanClipDevicesOnce(
                scanDurationMs = timeoutMs,
                stopWhen = { d -> d.sn?.equals(sn, ignoreCase = true) == true },
            )
        // The returned list can also hold devices seen before the match, so the hit is picked out
        // again with the same rule as the stop condition.
        val hit = result.firstOrNull { d -> d.sn?.equals(sn, ignoreCase = true) == true }
        // 记录定向扫描结果：是否扫到与扫描窗口。
        ClipLogger.report("scan", "扫描-按SN定向扫描", "sn=$sn", "是否扫到=${hit != null}", "扫描窗口ms=$timeoutMs")
        return hit?.let {
            FoundDevice(
                deviceName = it.name,
                sn = it.sn,
                address = it.address,
                firmwareVersion = it.firmwareVersion,
                deviceBound = it.isBound(),
            )
        }
    }

    /**
     * Scans for a full SCAN_DURATION_MS window with no precondition check and no early stop. An
     * empty list means no clip device was found.
     */
    suspend fun scan(): List<FoundDevice> {
        val result = UteClipManager.scanClipDevicesOnce(SCAN_DURATION_MS)
        Logger.d(TAG, "scan finished, clip device count=${result.size}")
        ClipLogger.report("scan", "扫描-扫描完成", "设备数=${result.size}")
        return result.map { device ->
            FoundDevice(
                deviceName = device.name,
                sn = device.sn,
                address = device.address,
                firmwareVersion = device.firmwareVersion,
                deviceBound = device.isBound(),
            )
        }
    }

    private const val TAG = "DeviceScanner"
    private const val SCAN_DURATION_MS = 10_000L

    @JvmField
    val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
}
