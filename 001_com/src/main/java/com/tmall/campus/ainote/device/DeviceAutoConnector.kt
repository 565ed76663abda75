/*
 * Resolves a known device SN to a nearby BLE address and connects without user interaction.
 * tryAutoConnect checks the SN and the current connection, asks DeviceScanner whether a scan can
 * run silently, scans, matches the SN, then passes the address and the stored bind token to
 * DeviceConnector.connectAndBind. It reports device status only on success. The extension below
 * builds BoundDeviceInfo from server data, preferring deviceName and the main bind image over the
 * template name and icon.
 */
package com.tmall.campus.ainote.device

import com.tmall.campus.ainote.bean.AINoteDevice
import com.tmall.campus.ainote.bean.BoundDeviceInfo
import com.tmall.campus.logger.Logger
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.UteClipManager

/**
 * 静默自动连接（本地重连）。
 *
 * 与 [DeviceConnector] 的区别：这里没有"用户已经选中了哪个设备"的上下文——只有一个已知的
 * `deviceSn`。本类负责把 sn → 当前附近 BLE 设备的 address 解析出来，然后再走标准
 * [DeviceConnector.connectAndBind] 流程。
 */
internal object DeviceAutoConnector {

    /**
     * 尝试按 [sn] 自动连接一次。返回 true 表示进入了已连接态；返回 false 表示当前不满足条件
     * （扫描前置条件未就绪、没扫到对应 sn、底层 connect 失败）。
     */
    suspend fun tryAutoConnect(sn: String): Boolean {
        // A blank SN fails at once, before any connection check or scan.
        if (sn.isBlank()) return false
        // 已经连上 → 直接认为 OK
        if (UteClipManager.isConnected()) return true

        // 扫描前置条件以 silent 模式提前判定
        if (!DeviceScanner.isScanReadySilently()) {
            Logger.d("DeviceAutoConnector", "auto connect skipped: scan precondition not ready")
            return false
        }

        val devices = DeviceScanner.scan()
        // Devices with a null SN never match, and case is ignored, so a scanned "ab12" matches a
        // requested "AB12".
        val target = devices.firstOrNull { it.sn?.equals(sn, ignoreCase = true) == true }
        // 上报"按 SN 匹配"的打点（记录 SN 及是否命中）
        ClipLogger.report(
            "scan",
            "\u540e\u53f0\u81ea\u52a8\u91cd\u8fde-\u6309SN\u5339\u914d",
            "sn=$sn",
            if (target != null) "matched=true" else "matched=false"
        )
        if (target == null) {
            Logger.d("DeviceAutoConnector", "auto connect skipped: device not found by sn")
            return false
        }
        // With no stored bound record the bind token passed on is null.
        val boundInfo = BoundDeviceStore.get()
        val result = DeviceConnector.connectAndBind(
            address = target.address,
            bindToken = boundInfo?.bindToken
        )
        // Only Success goes on; the status report uses the SN the device returned, which may
        // differ from the requested one or be null.
        if (result !is DeviceConnector.Result.Success) return false
        // 连接成功后上报设备状态
        DeviceStatusReporter.reportOnConnected(
            result.sn,
            target.firmwareVersion,
        )
        return true
    }
}

/**
 * 将服务端设备信息转换为本地绑定设备信息。
 */
fun AINoteDevice.toBoundDeviceInfo(): BoundDeviceInfo = BoundDeviceInfo(
    deviceSn,
    templateCode,
    deviceName ?: templateName,
    templateExtend?.bindImages?.main ?: icon,
    lastStatus?.firmware,
    bindToken,
)
