/*
 * Receives bridge callback notifications and logs each one with its elapsed time. A call whose
 * object and method names join to the mtop send name goes to the config-gated mtop logger, which
 * also reads the api field from the JSON parameters. Every other call goes to the web tracker,
 * except calls from the user-track plugin, which are skipped.
 */
package com.tmall.campus.webview.monitor

import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.webview.WebTracker

class HybridMonitor : IBridgeCallbackMonitor {

    companion object {
        const val MTOP_BRIDGE_LOG_ENABLE = "mtop_bridge_log_enable"

        /**
         * @Description: mtop bridge
         */
        @Deprecated("")
        const val METHOD_MTOP_SEND = "MtopWVPlugin.send"

        @Deprecated("")
        const val KEY_API = "api"

        /**
         * @Description: usertrack plugin, 过滤对拳头埋点的callback监控
         */
        const val USER_TRACK_PLUGIN = "WVTBUserTrack"
    }

    override fun onCallback(wvContext: WVMethodContext, callback: String, success: Boolean) {
        // The key is built as objectName + "." + methodName; for example, MtopWVPlugin and send
        // give MtopWVPlugin.send.
        if (METHOD_MTOP_SEND == (wvContext.objectName + "." + wvContext.methodName)) {
            mtopMonitor(wvContext, callback, success)
        } else {
            bridgeMonitor(wvContext, callback, success)
        }
    }

    fun bridgeMonitor(wvContext: WVMethodContext, callback: String, isSuccess: Boolean) {
        val objectName = wvContext.objectName
        if (USER_TRACK_PLUGIN == objectName) {
            return
        }
        val costTime = wvContext.calculateDuration()
        WebTracker.reportJSB(objectName, isSuccess, wvContext.methodName, wvContext.params, callback, costTime.toString())
    }

    fun mtopMonitor(wvContext: WVMethodContext, callback: String, isSuccess: Boolean) {
        // Logging stays on unless the config sets this switch to false.
        if (!ConfigUtils.readBoolConfig(MTOP_BRIDGE_LOG_ENABLE, true)) return
        val json = JSON.parseObject(wvContext.params)
        // json is null-checked, and a missing api is logged as an empty string.
        val api: String? = json?.getString(KEY_API)
        Logger.info(
            "MtopBridge", "send", 0, isSuccess,
            wvContext.objectName, api.orEmpty(), wvContext.params, callback, wvContext.calculateDuration().toString()
        )
    }
}
