/*
 * Transaction ids of vendor messages and the keys that match a node's reply to its request: the reply
 * carries the request's transaction id as its first parameter byte, and the key joins that id with the
 * node's uuid.
 */
package com.belderix.sdk.mesh.util

import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

object MeshMessageUtil {
    private val tid = AtomicInteger(0)

    /** The next transaction id as two upper-case hex digits, "01" to "FF" and round again. */
    fun getNextMeshMessageTid(): String {
        val next = tid.updateAndGet { if (it >= 0xFF) 1 else it + 1 }
        return String.format(Locale.US, "%02X", next)
    }

    /** "1A" and "ab-12" give "1A_AB-12". */
    fun generateCallbackKey(tid: String, uuid: String): String =
        "${tid.uppercase(Locale.ROOT)}_${uuid.uppercase(Locale.ROOT)}"
}
