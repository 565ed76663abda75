/*
 * Lets a web page read the clipboard text through the "get" action; every other action gets an
 * error naming it, and execute returns true either way.
 */
package com.tmall.campus.bizwebview.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ClipboardUtil
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version

@Version(1)
class ClipboardJsBridge : WVApiPlugin() {

    override fun execute(action: String, params: String, callback: WVCallBackContext?): Boolean {
        when (action) {

            ACTION_GET -> get(params, callback)

            else -> callback?.safeError("the method: $action is not supported!")
        }
        return true
    }

    /**
     * 读取剪贴板文本并回调，为空时返回空字符串
     */
    fun get(params: String?, callback: WVCallBackContext?) {
        // params are not read; the text is fetched with the application context and written to the
        // debug log before it is returned.
        val text = ClipboardUtil.getText(AppInfo.getAppContext())
        Logger.d(PLUGIN_NAME, "get: $text")
        callback?.safeSuccess(text ?: "")
    }

    companion object {
        const val PLUGIN_NAME = "ClipboardJsBridge"

        /**
         * 获取剪贴板内容
         */
        const val ACTION_GET = "get"
    }
}
