/*
 * Delegates to UteClipManager.unbindDevice with false as its only argument, returning its result.
 */
package tmall.campus.and.cliprecorder

/**
 * 解绑当前已连接手表。
 *
 * @return 解绑是否成功。
 */
suspend fun unbound(): Boolean {
    return UteClipManager.unbindDevice(false)
}
