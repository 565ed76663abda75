/*
 * Removes the connect-state observer from UteClipManager when the awaiting coroutine is cancelled.
 */
package tmall.campus.and.cliprecorder

internal class AwaitConnectedCancelHandler(
    private val observer: (Int) -> Unit,
) : (Throwable?) -> Unit {

    override fun invoke(p1: Throwable?) {
        UteClipManager.unregisterConnectStateObserver(observer)
    }
}
