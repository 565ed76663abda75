/*
 * Failure callback that ends scanOnce with an empty list unless another callback finished first;
 * the error code is not used.
 */
package tmall.campus.and.cliprecorder

import kotlinx.coroutines.CancellableContinuation
import tmall.campus.and.cliprecorder.bean.ClipScanDevice
import java.util.concurrent.atomic.AtomicBoolean

internal class ScanOnceEmpty(
    private val resumed: AtomicBoolean,
    private val cont: CancellableContinuation<List<ClipScanDevice>>,
) : (Int) -> Unit {

    override fun invoke(errorCode: Int) {
        // 以空列表结束本次扫描
        resumeOnce(resumed, cont, emptyList())
    }
}
