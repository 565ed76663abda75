/*
 * Polls UteClipManager.isConnected every 50 ms, adding 50 to waitedMs per poll, and returns true
 * once disconnected.
 */
package tmall.campus.and.cliprecorder

import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

/**
 * 等待设备完全断开，并把已等待的时长累加到 [waitedMs]。
 */
suspend fun disconnectAndAwaitDisconnected(waitedMs: Ref.LongRef): Boolean {
    while (UteClipManager.isConnected) {
        delay(50)
        waitedMs.element += 50
    }
    return true
}
