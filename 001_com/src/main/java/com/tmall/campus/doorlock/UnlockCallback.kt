package com.tmall.campus.doorlock

/**
 * Both methods default to no-ops, so an unset override silently ignores that outcome.
 */
interface UnlockCallback {
    /**
     * 开锁成功
     */
    fun onUnlockSuccess() {}

    /**
     * 开锁失败
     * @param message 错误信息
     */
    fun onUnlockFailed(code: String?, message: String?) {}
}
