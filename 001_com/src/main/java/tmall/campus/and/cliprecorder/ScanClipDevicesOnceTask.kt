/*
 * Forwards timeoutMs and stopWhen unchanged to UteClipManager.awaitScanOnce, which runs the scan.
 * This wrapper adds no timing or filtering of its own.
 */
package tmall.campus.and.cliprecorder

import tmall.campus.and.cliprecorder.bean.ClipScanDevice

/**
 * 扫描设备一次，并根据 [stopWhen] 控制何时停止本次扫描。
 *
 * @param timeoutMs 单次扫描超时（毫秒）。
 * @param stopWhen 命中条件后主动停止扫描并返回结果。
 * @return 扫描到的设备列表。
 */
suspend fun scanClipDevicesOnceTask(
    timeoutMs: Long,
    stopWhen: (ClipScanDevice) -> Boolean
): List<ClipScanDevice>? {
    return UteClipManager.awaitScanOnce(
        timeoutMs,
        stopWhen
    )
}
