/*
 * Per-device scan callback for scanOnce: it records mapped devices by address and, once stopWhen
 * accepts one, cancels the scan and returns all devices seen so far. The resumed flag is shared
 * with the other scan callbacks so only the first completion counts.
 */
package tmall.campus.and.cliprecorder

import com.yc.nadalsdk.scan.UteScanDevice
import kotlinx.coroutines.CancellableContinuation
import tmall.campus.and.cliprecorder.bean.ClipScanDevice
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 快速扫描：在达到目标后提前结束扫描。
 *
 * 说明：
 * - [stopWhen] 可自定义“何时停止”的判断策略。
 * - [stopWhen] 为 null 时忽略单个设备回调。
 */
internal class ScanOnceDeviceFound(
    private val stopWhen: ((ClipScanDevice) -> Boolean)?,
    private val scanned: ConcurrentHashMap<String, ClipScanDevice>,
    private val resumed: AtomicBoolean,
    private val cont: CancellableContinuation<List<ClipScanDevice>>,
) : (UteScanDevice) -> Unit {

    override fun invoke(uteScan: UteScanDevice) {
        val predicate = stopWhen ?: return
        val dev = UteClipManager.toClipScanDevice(uteScan) ?: return
        scanned[dev.address] = dev
        // Storing before the test means the returned list includes the matching device itself.
        if (!predicate(dev)) return

        ClipLogger.report("scan", "扫描-命中目标提前结束", "sn=${dev.sn}")
        UteClipManager.cancelScan()
        resumeOnce(resumed, cont, scanned.values.toList())
    }
}
