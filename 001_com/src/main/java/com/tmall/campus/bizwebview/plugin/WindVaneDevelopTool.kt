/*
 * Registers under the WVDevelopTool name and adds one action, configCenterData, which replies with
 * ConfigCenter's index and configuration data.
 */
package com.tmall.campus.bizwebview.plugin

import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import android.taobao.windvane.jsbridge.api.WVDevelopTool
import com.taobao.orange.ConfigCenter
import com.tmall.campus.webview.annotations.Version

@Version(1)
class WindVaneDevelopTool : WVDevelopTool() {
    companion object {
        const val PLUGIN_NAME = "WVDevelopTool"
    }

    /**
     * Any other action gets no reply at all, yet true is still returned.
     */
    override fun execute(action: String, params: String, callback: WVCallBackContext?): Boolean {
        when(action){
            "configCenterData" -> configCenterData(callback)
        }
        return true
    }

    fun configCenterData(callback: WVCallBackContext?) {
        val wvResult = WVResult()
        wvResult.setData(ConfigCenter.getInstance().indexAndConfigs)
        callback?.success(wvResult)
    }
}
