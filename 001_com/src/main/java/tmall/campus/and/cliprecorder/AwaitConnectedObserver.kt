/*
 * Turns connect-state callbacks into the result of one connection wait: status 2 resumes true, 1
 * only marks progress, and 0 resumes false once progress was seen. The progressed flag lets a
 * stale disconnect that arrives before any connecting or connected status be ignored.
 */
package tmall.campus.and.cliprecorder

import com.tmall.campus.logger.Logger
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

internal class AwaitConnectedObserver(
    private val deviceAddress: String,
    private val cont: CancellableContinuation<Boolean>,
    private val progressed: AtomicBoolean,
) : (Int) -> Unit {

    override fun invoke(status: Int) {
        Logger.i(
            "UteWatchManager",
            "awaitConnected: target=$deviceAddress status=$status active=${cont.isActive} progressed=${progressed.get()}",
        )
        when (status) {
            // 已连接
            2 -> {
                progressed.set(true)
                if (cont.isActive) cont.resume(true)
            }
            // 连接中
            1 -> progressed.set(true)
            // 已断开：仅在连接流程已推进后才视为失败
            0 -> {
                // Example: a 0 delivered right after registration, before any 1 or 2, keeps the
                // continuation suspended.
                if (!progressed.get()) {
                    Logger.i("UteWatchManager", "awaitConnected: ignore stale disconnect, target=$deviceAddress")
                } else if (cont.isActive) {
                    ClipLogger.reportWarn("connect", "连接-等待连接失败", "mac=$deviceAddress")
                    cont.resume(false)
                }
            }
        }
    }
}
