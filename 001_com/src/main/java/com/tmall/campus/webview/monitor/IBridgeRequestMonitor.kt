/*
 * Listener contract that is told of each bridge call as it is made.
 */
package com.tmall.campus.webview.monitor

interface IBridgeRequestMonitor {

    fun onRequest(methodContext: WVMethodContext)
}
