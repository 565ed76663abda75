/*
 * Shows centred toasts with a custom layout from any thread by routing display to the main looper,
 * and cancels the previous toast so only one is shown at a time. lastMessage blocks a repeat of
 * the same text until a delayed reset, timed to roughly the toast's length, clears it. cancel
 * clears both the toast and that guard.
 */
package com.tmall.campus.course.base.utils

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.tmall.campus.course.R
import com.tmall.campus.utils.AppInfo

import kotlin.jvm.JvmStatic

object CourseToast {

    private val handler = Handler(Looper.getMainLooper())
    private var currentToast : Toast? = null
    private var lastMessage: String? = null

    @JvmStatic
    fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        // 检查当前是否在主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post {
                show(message, duration)
            }
        } else {
            show(message, duration)
        }
    }

    // 默认方法
    @JvmStatic
    fun showToast(message: String) {
        // This overload always posts, even when called on the main thread, so the toast appears on
        // a later loop pass.
        Handler(Looper.getMainLooper()).post {
            show(message, Toast.LENGTH_SHORT)
        }
    }

    private fun show(message: String, duration: Int) {
        if (lastMessage == message) return

        currentToast?.cancel()

        val toast = Toast(AppInfo.getAppContext())

        val layout = LayoutInflater.from(AppInfo.getAppContext())
            .inflate(R.layout.common_course_toast, null)
        val tvMessage = layout.findViewById<TextView>(R.id.tv_toast_message)
        tvMessage.text = message

        toast.view = layout
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = duration

        currentToast = toast

        toast.show()
        lastMessage = message
        // 3500 and 2000 ms roughly match the long and short toast lengths; after that delay the
        // same text may be shown again.
        handler.postDelayed({
            lastMessage = null
        }, if (duration == Toast.LENGTH_LONG) 3500L else 2000L)
    }

    @JvmStatic
    fun cancel() {
        currentToast?.cancel()
        currentToast = null
        lastMessage = null
    }
}
