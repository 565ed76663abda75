/*
 * Listener contract that is told the result of each bridge call, along with its stored context.
 */
package com.tmall.campus.webview.monitor

interface IBridgeCallbackMonitor {

    fun onCallback(wvContext: WVMethodContext, callback: String, success: Boolean)
}
