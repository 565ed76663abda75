/*
 * Sends a bound device's SN, firmware and used storage to the server from two entry points.
 * reportOnBind suspends and needs a non-blank template code and SN. reportOnConnected reads the
 * saved binding from BoundDeviceStore and stops unless the connected SN matches it. It then runs
 * the report on an IO coroutine in GlobalScope. Both entry points end in report, which queries
 * storage from the device, calls AINoteDeviceRepository and logs whether the request succeeded.
 */
package com.tmall.campus.ainote.device

import com.tmall.campus.ainote.api.AINoteDeviceRepository
import com.tmall.campus.logger.Logger
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.UteClipManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 设备状态上报（供绑定、已连接补报两个调用方复用）。
 */
object DeviceStatusReporter {

    private const val TAG = "DeviceStatusReporter"

    /**
     * 绑定时上报；templateCode 或 SN 为空时不上报。存储状态从手表查询。
     */
    suspend fun reportOnBind(templateCode: String?, sn: String?, firmware: String?) {
        val code = templateCode?.takeIf { it.isNotBlank() } ?: return
        val device = sn?.takeIf { it.isNotBlank() } ?: return
        report(code, device, firmware, source = "bind")
    }

    /**
     * 连接成功时补报：仅当连接 SN 与本地绑定 SN 一致时，才用本地 templateCode 上报；
     * 固件版本优先用传入值，为空时用 BoundDeviceStore 中存储的 firmwareVersion。
     */
    fun reportOnConnected(sn: String?, firmware: String?) {
        val info = BoundDeviceStore.get() ?: return
        val boundSn = info.sn?.takeIf { it.isNotBlank() } ?: return
        // A null or blank connected SN falls back to the bound SN, so it counts as a match and the
        // report goes ahead.
        val connectedSn = sn?.takeIf { it.isNotBlank() } ?: boundSn
        if (!connectedSn.equals(boundSn, ignoreCase = true)) {
            Logger.d(TAG, "skip report: sn mismatch connected=$connectedSn bound=$boundSn")
            return
        }
        val templateCode = info.templateCode?.takeIf { it.isNotBlank() } ?: return
        val fw = firmware?.takeIf { it.isNotBlank() } ?: info.firmwareVersion
        // The caller returns at once, and any result or exception stays inside the launched
        // coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            report(templateCode, boundSn, fw, source = "connected")
        }
    }

    suspend fun report(templateCode: String, deviceSn: String, firmware: String?, source: String) {
        // 从手表查询已用存储（总容量 − 空闲，单位 KB）；查询不到时为 null。
        val storageUsedKb = UteClipManager.queryStorageInfo()?.let { info ->
            ((info.totalBytes - info.freeBytes).coerceAtLeast(0L)) / 1024L
        }
        val response = AINoteDeviceRepository.reportDeviceBind(
            templateCode = templateCode,
            deviceSn = deviceSn,
            firmware = firmware?.take(32),
            storageUsed = storageUsedKb,
        )
        Logger.i(
            TAG,
            "reportDeviceBind sn=$deviceSn storageUsedKb=$storageUsedKb firmware=$firmware " +
                "success=${response.isSuccessful()}",
        )
        // 每次上报记录一条：SN、固件版本、存储、上报来源(bind/connected)、是否成功。
        ClipLogger.report(
            "connect",
            "设备状态-上报服务端",
            "sn=$deviceSn",
            "firmware=${firmware ?: ""}",
            "storageUsedKb=$storageUsedKb",
            "source=$source",
            "success=${response.isSuccessful()}",
        )
    }
}
