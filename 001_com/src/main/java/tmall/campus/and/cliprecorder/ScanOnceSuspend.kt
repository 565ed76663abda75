/*
 * Runs one SDK scan as a suspend call. scanOnce builds the three callbacks around a shared address
 * map, a shared resumed flag and the continuation, and resumeOnce is the single exit through which
 * whichever callback finishes first delivers its list.
 */
package tmall.campus.and.cliprecorder

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import tmall.campus.and.cliprecorder.bean.ClipScanDevice
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

internal fun resumeOnce(
    resumed: AtomicBoolean,
    cont: CancellableContinuation<List<ClipScanDevice>>,
    value: List<ClipScanDevice>,
) {
    // compareAndSet lets only the first caller through, so late batch or error callbacks are
    // dropped.
    if (!resumed.compareAndSet(false, true)) return
    if (cont.isActive) cont.resume(value)
}

/**
 * 执行一次扫描并在一个 suspend 调用中返回结果（自动映射为 [ClipScanDevice]）。
 */
suspend fun scanOnce(
    timeoutMs: Long,
    stopWhen: ((ClipScanDevice) -> Boolean)?,
): List<ClipScanDevice> = suspendCancellableCoroutine { cont ->
    val scanned = ConcurrentHashMap<String, ClipScanDevice>()
    val resumed = AtomicBoolean(false)
    val ok = UteClipManager.scanDevice(
        timeoutMs,
        ScanOnceDeviceFound(stopWhen, scanned, resumed, cont),
        ScanOnceBatchResult(resumed, cont),
        ScanOnceEmpty(resumed, cont),
    )
    // When the scan cannot start, no callback will arrive, so the call ends here with an empty
    // list.
    if (!ok) resumeOnce(resumed, cont, emptyList())
}
