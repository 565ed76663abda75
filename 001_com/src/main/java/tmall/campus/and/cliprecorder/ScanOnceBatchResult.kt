/*
 * Batch scan callback that maps every SDK result to ClipScanDevice, dropping those the mapper
 * turns into null. It completes scanOnce with that list unless another callback already did.
 */
package tmall.campus.and.cliprecorder

import com.yc.nadalsdk.scan.UteScanDevice
import kotlinx.coroutines.CancellableContinuation
import tmall.campus.and.cliprecorder.bean.ClipScanDevice
import java.util.concurrent.atomic.AtomicBoolean

internal class ScanOnceBatchResult(
    private val resumed: AtomicBoolean,
    private val cont: CancellableContinuation<List<ClipScanDevice>>,
) : (List<UteScanDevice>) -> Unit {

    override fun invoke(results: List<UteScanDevice>) {
        val mapped = buildList {
            for (uteScan in results) {
                UteClipManager.toClipScanDevice(uteScan)?.let { add(it) }
            }
        }
        resumeOnce(resumed, cont, mapped)
    }
}
