/*
 * Listener for reset outcomes; failure carries a nullable code and message.
 */
package com.tmall.campus.doorlock

interface ResetCallback {
    fun onResetSuccess() {}

    /**
     * @param message 错误信息
     */
    fun onResetFailed(code: String?, message: String?) {}
}
