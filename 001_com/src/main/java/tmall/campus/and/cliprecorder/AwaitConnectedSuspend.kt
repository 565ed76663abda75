/*
 * Suspends until connect-state callbacks decide whether one device address connected. The observer
 * is registered before connect starts so early statuses reach it, exposed through observerRef for
 * the caller, and unregistered on cancellation.
 */
package tmall.campus.and.cliprecorder

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 等待连接完成（由 SDK 回调驱动），同时会触发底层 connect。
 *
 * 注意：
 * - observer 会写入 [observerRef]，取消时移除全局回调。
 */
internal suspend fun awaitConnected(
    deviceAddress: String,
    observerRef: Ref.ObjectRef<(Int) -> Unit>,
): Boolean = suspendCancellableCoroutine { cont ->
    val progressed = AtomicBoolean(false)
    val observer = AwaitConnectedObserver(deviceAddress, cont, progressed)
    observerRef.element = observer
    UteClipManager.registerConnectStateObserver(observer)
    cont.invokeOnCancellation(AwaitConnectedCancelHandler(observer))

    UteClipManager.connect(deviceAddress)
}
