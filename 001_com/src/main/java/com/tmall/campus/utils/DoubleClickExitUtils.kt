/*
 * Decides press-back-twice-to-exit: a press more than 2000 ms after the last recorded one shows
 * the toast, records the time and returns false; a quicker press returns true.
 */
package com.tmall.campus.utils

object DoubleClickExitUtils {
    var lastBackTime: Long = 0

    const val DURATION_CONFIRM = 2000


    /**
     * 判断是否连续点击
     */
    fun isBackPressTwice(string: String): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastBackTime > DURATION_CONFIRM) {
            ToastUtils.showToast(string)
            lastBackTime = System.currentTimeMillis()
            return false
        }
        return true
    }
}
