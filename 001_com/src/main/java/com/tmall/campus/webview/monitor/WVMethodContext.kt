/*
 * Extends WindVane's call context with the page URL and a creation timestamp that is used to time
 * the call.
 */
package com.tmall.campus.webview.monitor

import android.os.SystemClock
import android.taobao.windvane.jsbridge.WVCallMethodContext

/**
 * @Description: 把WVCallMethodContext再封装一下
 */
class WVMethodContext : WVCallMethodContext() {

    @JvmField
    var url: String? = null

    /**
     * Taken from the monotonic uptime clock at construction; for example, a context built at 1000
     * ms and checked at 1250 ms gives a calculateDuration of 250.
     */
    @JvmField
    val requestTime = SystemClock.elapsedRealtime()

    fun calculateDuration(): Long = SystemClock.elapsedRealtime() - requestTime

    override fun toString(): String {
        return "WVMethodContext{" +
                "url='" + url + '\''.toString() +
                ", method=" + method +
                ", objectName='" + objectName + '\''.toString() +
                ", methodName='" + methodName + '\''.toString() +
                ", params='" + params + '\''.toString() +
                ", token='" + token + '\''.toString() +
                '}'.toString()
    }
}
