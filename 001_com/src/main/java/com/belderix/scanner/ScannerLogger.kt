/*
 * Sends scanner log messages either to an injected handler or to Android logcat, where messages
 * longer than 2048 characters are split into numbered chunks.
 */
package com.belderix.scanner

import android.util.Log

object ScannerLogger {

    /**
     * When set, this handler receives every message with its priority and the tag "MxScan", and
     * logcat is skipped entirely.
     */
    @JvmField
    var _logHandler: Function3<Int, String, String, Unit>? = null

    fun printLog(priority: Int, msg: String) {
        // The local copy lets the null check and the call use the same value even if the field
        // changes meanwhile.
        val _logHandler = _logHandler
        if (_logHandler != null) {
            _logHandler.invoke(priority, "MxScan", msg)
            return
        }
        val LOG_CHUNK_SIZE = 2048
        // For example, a 5000-character message logs as MxScan[1] with 2048 characters, MxScan[2]
        // with 2048 and MxScan[3] with 904. A message of exactly 2048 characters keeps the plain
        // tag.
        if (msg.length > LOG_CHUNK_SIZE) {
            var i = 0
            var str = msg
            while (str.length > LOG_CHUNK_SIZE) {
                i++
                val chunk = str.substring(0, LOG_CHUNK_SIZE)
                Log.println(priority, "MxScan[$i]", chunk)
                str = str.substring(LOG_CHUNK_SIZE)
            }
            i++
            Log.println(priority, "MxScan[$i]", str)
            return
        }
        Log.println(priority, "MxScan", msg)
    }

    internal fun info(str: String) {
        printLog(Log.INFO, str)
    }

    internal fun warn(str: String) {
        printLog(Log.WARN, str)
    }

    internal fun error(str: String) {
        printLog(Log.ERROR, str)
    }
}
