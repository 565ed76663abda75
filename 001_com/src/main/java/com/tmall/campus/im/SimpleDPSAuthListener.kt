/*
 * Provides a DPSAuthListener in which each callback only writes a debug line through IMLogger, so
 * subclasses can override just the events they handle. It keeps no state and takes no action.
 * Connection changes, kick-outs and cookie refreshes are logged with their arguments as given.
 */
package com.tmall.campus.im

import com.alibaba.dingpaas.base.DPSAuthListener
import com.alibaba.dingpaas.base.DPSConnectionStatus

open class SimpleDPSAuthListener : DPSAuthListener {
    override fun onConnectionStatusChanged(dpsConnectionStatus: DPSConnectionStatus) {
        IMLogger.d("onConnectionStatusChanged: $dpsConnectionStatus")
    }

    override fun onGetAuthCodeFailed(code: Int, message: String) {
        IMLogger.d("onGetAuthCodeFailed: $code, $message")
    }

    override fun onLocalLogin() {
        IMLogger.d("onLocalLogin")
    }

    override fun onKickout(reason: String) {
        IMLogger.d("onKickOut: $reason")
    }

    override fun onDeviceStatus(type: Int, deviceType: Int, status: Int, time: Long) {
        IMLogger.d("onDeviceStatus: $type, $deviceType, $status, $time")
    }

    override fun onMainServerCookieRefresh(cookie: String) {
        IMLogger.d("onMainServerCookieRefresh: $cookie")
    }
}
