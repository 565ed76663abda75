/*
 * Both actions get the same answer from the system BluetoothManager's adapter: a result carrying
 * isSupport and isEnabled. It is sent as success when an adapter exists, and as an error with
 * HY_NOT_SUPPORTED when none does.
 */
package com.tmall.campus.bizwebview.plugin

import android.bluetooth.BluetoothManager
import android.content.Context
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult

/**
 * The "WVBluetooth" plugin: tells the page whether the device has Bluetooth and whether it is on
 * (requestAuthorization / getBluetoothState). Other actions are left unhandled.
 */
class WVBluetooth : WVApiPlugin() {

    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        if (action != ACTION_REQUEST_AUTHORIZATION && action != ACTION_GET_STATE) {
            // Returning false tells WindVane this plugin does not handle the action.
            return false
        }
        // Null when there is no context, no Bluetooth service or no adapter; all three count as
        // unsupported.
        val adapter = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        // Any exception from isEnabled is reported as off instead of failing the call.
        val enabled = runCatching { adapter?.isEnabled == true }.getOrDefault(false)
        val result = WVResult()
        result.addData(KEY_SUPPORTED, adapter != null)
        result.addData(KEY_ENABLED, enabled)
        if (adapter == null) {
            result.setResult(RET_NOT_SUPPORTED)
            callback?.error(result)
        } else {
            callback?.success(result)
        }
        // True even on the error path, because the callback has already been answered.
        return true
    }

    companion object {
        const val ACTION_REQUEST_AUTHORIZATION = "requestAuthorization"
        const val ACTION_GET_STATE = "getBluetoothState"
        const val KEY_SUPPORTED = "isSupport"
        const val KEY_ENABLED = "isEnabled"
        const val RET_NOT_SUPPORTED = "HY_NOT_SUPPORTED"
    }
}
