/*
 * Listener told whether a disconnect succeeded; both methods default to no-ops.
 */
package com.tmall.campus.doorlock

interface DisconnectCallback {
    fun onDisconnectSuccess() {}

    fun onDisconnectFailed() {}
}
