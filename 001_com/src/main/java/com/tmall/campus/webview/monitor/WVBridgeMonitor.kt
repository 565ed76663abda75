/*
 * Pairs each bridge request with its later callback and passes both events to the registered
 * listeners. onBridgeRequest stores the call context under its token, and onBridgeCallback removes
 * it by the same id, so each context reaches callback monitors at most once. Both methods hold the
 * object lock only to update the map and copy the listener set, then notify the listeners outside
 * the lock.
 */
package com.tmall.campus.webview.monitor

object WVBridgeMonitor {

    @JvmField
    val callbackMonitorSet = mutableSetOf<IBridgeCallbackMonitor>()
    @JvmField
    val requestMonitorSet = mutableSetOf<IBridgeRequestMonitor>()
    @JvmField
    val wvContextMap = mutableMapOf<String, WVMethodContext>()

    fun registerCallbackMonitor(callbackMonitor: IBridgeCallbackMonitor) {
        if (!callbackMonitorSet.contains(callbackMonitor)) {
            callbackMonitorSet.add(callbackMonitor)
        }
    }

    fun unRegisterCallbackMonitor(callbackMonitor: IBridgeCallbackMonitor) {
        if (!callbackMonitorSet.contains(callbackMonitor)) return
        callbackMonitorSet.remove(callbackMonitor)
    }

    fun registerRequestMonitor(requestMonitor: IBridgeRequestMonitor) {
        if (!requestMonitorSet.contains(requestMonitor)) {
            requestMonitorSet.add(requestMonitor)
        }
    }

    fun unRegisterRequestMonitor(requestMonitor: IBridgeRequestMonitor) {
        if (!requestMonitorSet.contains(requestMonitor)) return
        requestMonitorSet.remove(requestMonitor)
    }

    fun getWVContext(requestId: String): WVMethodContext? {
        return wvContextMap[requestId]
    }

    fun onBridgeRequest(methodContext: WVMethodContext?) {
        if (null == methodContext) return
        val monitors = mutableSetOf<IBridgeRequestMonitor>()
        synchronized(this) {
            // The context is stored before the empty-listener check so that callbacks can still be
            // matched when no request monitor exists; a repeated token replaces the earlier
            // context.
            wvContextMap[methodContext.token] = methodContext
            if (requestMonitorSet.isEmpty()) return
            for (monitor in requestMonitorSet) {
                monitors.add(monitor)
            }
        }
        for (monitor in monitors) {
            monitor.onRequest(methodContext)
        }
    }

    fun onBridgeCallback(requestId: String, callback: String, success: Boolean) {
        val monitors = mutableSetOf<IBridgeCallbackMonitor>()
        val wvContext: WVMethodContext
        synchronized(this) {
            // An id with no stored context, such as a second callback for the same request,
            // returns without notifying anyone.
            wvContext = wvContextMap.remove(requestId) ?: return
            for (monitor in callbackMonitorSet) {
                monitors.add(monitor)
            }
        }
        for (monitor in monitors) {
            monitor.onCallback(wvContext, callback, success)
        }
    }
}
