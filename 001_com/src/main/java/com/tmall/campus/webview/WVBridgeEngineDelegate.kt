/*
 * Wraps the WindVane bridge engine so that each native call from page script is first reported to
 * the bridge monitor and then forwarded, possibly with rewritten parameters. Only a WVMega.call
 * whose ability is mtop in any letter case and whose action is requestData is changed: its options
 * JSON gets an accountSite field. Every other call, and any parse failure, forwards the original
 * parameter string.
 */
package com.tmall.campus.webview

import android.taobao.windvane.jsbridge.WVBridgeEngine
import android.taobao.windvane.webview.IWVWebView
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger
import com.tmall.campus.webview.monitor.WVBridgeMonitor
import com.tmall.campus.webview.monitor.WVMethodContext
import com.tmall.campus.webview.mtop.H5LoginStatusDispatcher
import com.tmall.campus.webview.mtop.MegaJsbInfo
import org.json.JSONObject

class WVBridgeEngineDelegate(private val webView: IWVWebView) : WVBridgeEngine(webView) {

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    override fun nativeCall(name: String, param: String, reqId: String, url: String) {
        // bridge trace
        WVBridgeMonitor.onBridgeRequest(getMethodContext(name, param, reqId, url))
        // 注入megaMtop的accountSite
        super.nativeCall(name, injectMegaMtopAccountSite(name, param, url), reqId, url)
    }

    /**
     * Returns either the re-serialized MegaJsbInfo with updated options or the untouched
     * paramsStr; exceptions are logged and never reach nativeCall.
     */
    private fun injectMegaMtopAccountSite(method: String, paramsStr: String, url: String): String {
        try {
            if (method == "WVMega.call") {
                val megaJsbInfo = JSON.parseObject(paramsStr, MegaJsbInfo::class.java)
                if (megaJsbInfo.ability?.lowercase() == "mtop" && megaJsbInfo.action == "requestData") {
                    // Null options become an empty string, which JSONObject rejects, so the catch
                    // returns the original parameters.
                    val jsonObject = JSONObject(megaJsbInfo.options ?: "")
                    // The dispatcher decides from the api name and the page url; true selects the
                    // taobao site, false selects tmall-campus.
                    if(H5LoginStatusDispatcher.useTBLoginStatus(jsonObject.optString("api"), url)){
                        jsonObject.put("accountSite", "taobao")
                    }else {
                        jsonObject.put("accountSite", "tmall-campus")
                    }
                    megaJsbInfo.options = jsonObject.toString()
                    return JSON.toJSONString(megaJsbInfo)
                }
            }
        } catch (e: Exception) {
            Logger.e("WVBridgeEngineDelegate", "injectMegaMtopAccountSite ${e.message}")
        }
        return paramsStr
    }

    /**
     * The name must split on dots into exactly two parts: "WVMega.call" gives objectName WVMega
     * and methodName call, while "a.b.c" or a name without a dot gives null, and that null is
     * still passed to onBridgeRequest.
     */
    private fun getMethodContext(method: String, params: String, token: String, url: String): WVMethodContext? {
        if (TextUtils.isEmpty(method)) return null
        val methods = method.split(".")
        if (methods.size == 2) {
            val context = WVMethodContext()
            context.objectName = methods[0]
            context.methodName = methods[1]
            context.webview = webView
            context.token = token
            context.params = params
            context.url = url
            return context
        }
        return null
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    override fun version(): String? = super.version()
}
