// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the library's log switch and levels, handed on to android.util.Log.
package com.belderix.sdk.nordicmesh.logger

import android.util.Log

object MeshLogger {
    @Volatile
    private var enabled = false

    fun enableLog(enable: Boolean) {
        enabled = enable
    }

    fun debug(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        if (enabled) Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        if (enabled) Log.w(tag, msg)
    }

    fun error(tag: String, msg: String, e: Throwable? = null) {
        Log.e(tag, msg, e)
    }
}
