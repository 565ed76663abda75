/*
 * Shows one toast at a time from any thread and drops repeats of the same text. showToast moves
 * the call onto the main looper. show cancels the previous toast, shows the new one and remembers
 * its text, and a delayed runnable forgets that text after 2 seconds.
 */
package com.tmall.campus.utils

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    private var lastMessage: String? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var hideRunnable: Runnable? = null
    private var sToast: Toast? = null

    @JvmStatic
    fun showToast(message: String, gravity: Int = Gravity.CENTER) {
        if (handler.looper != Looper.myLooper()) {
            handler.post {
                show(message, gravity)
            }
        } else {
            show(message, gravity)
        }
    }

    fun show(message: String, gravity: Int) {
        // 检查是否短时间内重复显示相同的消息
        if (lastMessage == message) {
            return
        }
        sToast?.cancel()
        sToast = Toast.makeText(AppInfo.getAppContext() ,message, Toast.LENGTH_SHORT)

        // 设置位置和偏移量
        sToast?.setGravity(gravity, 0, 180)
        sToast?.show()

        // 记录上一条消息
        lastMessage = message
        // Removing the pending reset makes each new message restart the 2-second window.
        hideRunnable?.let { handler.removeCallbacks(it) }
        hideRunnable = Runnable {
            // 清除上一条消息，以便下次可以显示新的Toast
            lastMessage = null
        }
        handler.postDelayed(hideRunnable!!, 2000)
    }
}

/** Shows this text as a toast (see ToastUtils.showToast). */
fun String.showToast() = ToastUtils.showToast(this)
