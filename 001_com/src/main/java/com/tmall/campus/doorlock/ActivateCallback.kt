package com.tmall.campus.doorlock

/**
 * Every method has an empty default, so implementers override only the outcomes they need.
 */
interface ActivateCallback {
    /**
     * 激活成功
     */
    fun onActivateSuccess(result: ActivateResult?) {}
    /**
     * 激活失败
     * @param message 错误信息
     */
    fun onActivateFailed(code: String?, message: String?) {}
}
