/*
 * Exposes four navigation actions to web pages through the WindVane bridge, mapping each action
 * name to a Navigator call that is given the page's callback so the outcome can be reported back.
 */
package com.tmall.campus.bizwebview.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.webview.annotations.Version

/**
 * @version 1
 */
@Version(1)
class NavigatorJsBridge : WVApiPlugin() {

    companion object {
        const val PLUGIN_NAME = "Navigator"
        const val ACTION_BACK = "back"
        const val ACTION_EXIT = "exit"
        const val ACTION_OPEN = "open"
        const val ACTION_SETTING = "openSetting"
    }

    /**
     * Every path returns true, including unknown actions, so an unsupported name reaches the page
     * only as an error on its callback; the settings action ignores params and always opens the
     * fixed system path.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_BACK -> {
                Navigator.back(callback)
                return true
            }
            ACTION_EXIT -> {
                Navigator.exit(callback)
                return true
            }
            ACTION_OPEN -> {
                Navigator.openPage(params, callback)
                return true
            }
            ACTION_SETTING -> {
                Navigator.openSystemPage(null, "/system/settings", callback)
                return true
            }
        }
        callback?.safeError("the method: $action is not supported!")
        return true
    }
}
